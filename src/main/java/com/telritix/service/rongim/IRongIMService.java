package com.telritix.service.rongim;

import android.app.Activity;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 *
 * 融云IM服务
 */

public interface IRongIMService extends IProvider {
    /**
     * 融云IM聊天入口
     * @param context
     * @param sessionID
     * @param param
     */
    void startConversation(Activity context, String sessionID, String param);

    /**
     * 连接融云IM
     * @param token
     */
    void connection(String token);

    /**
     * 断开融云IM
     */
    void clear();

    /**
     * 获取会话列表
     * @return
     */
    Fragment getConversationListFragment();

    /**
     * 注册消息监听
     */
    void addUnReadMessageCountChangedObserver();

    /**
     * 取消消息监听
     */
    void removeUnReadMessageCountChangedObserver();

    /**
     * 刷新用户信息
     * @param id
     * @param name
     * @param logo
     */
    void refreshUserInfo(String id, String name, String logo);

    /**
     * 设置用户信息
     * @param id
     * @param name
     * @param logo
     */
    void setUserInfoProvider(String id, String name, String logo);

    /**
     * This overload takes the icon as a Uri instead of a String logo. A call whose third argument
     * is a bare null matches both overloads and does not compile, so cast the null to String or
     * Uri.
     */
    void setUserInfoProvider(String sessionId, String userName, Uri userIcon);

    /**
     * 发送提示信息
     * @param content
     * @param targetId
     */
    void sendTipContent(String content, String targetId);

    /**
     * 发送链接消息
     * @param content
     * @param msg
     * @param sessionID
     */
    void sendLinkMessage(String content, String msg, String sessionID);

    /**
     * 插入消息
     * @param isTop
     * @param content
     * @param sessionID
     */
    void insertLinkMessage(boolean isTop, String content, String sessionID);

    /**
     * 已读角色消息
     * @param roleID
     * @param sessionID
     */
    void userReadAngleMessage(String roleID, String sessionID);

    /**
     * 发送机器人回复
     * @param content
     * @param sessionID
     */
    void sendRobotZText(String content, String sessionID);

    /**
     * 显示聊天面板
     */
    void showIMPop();

}
