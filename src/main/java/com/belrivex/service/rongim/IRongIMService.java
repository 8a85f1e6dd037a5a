/*
 * Serializable interface over instant-messaging operations: initialising and connecting with a
 * token, sending and inserting messages, supplying user info and the conversation list fragment,
 * and watching the unread count. As with DorvolioService, the ServiceImplName annotation holds the
 * implementing class name as a string.
 */
package com.belrivex.service.rongim;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.belrivex.service.locator.ServiceImplName;

import java.io.Serializable;

@ServiceImplName("io.rong.imkit.api.IRongIMServiceImp")
public interface IRongIMService extends Serializable {
    public String getSysName();

    public String getSysPic();

    public void init(Context context);

    public void sendGiftMessage( String userId, String gift, String anchorName, String gitPic);

    public void sendLinkMessage( String sid, String url, String thumb);

    public void sendRobotZText( String robotConversationId, String message);

    public void inserVipMessage( String telePath);

    public void connection(String token);

    public void insertFeedBackMessage(String type);

    public void insertSystemMessage(String msg);

    /**
     * It has no public modifier, but interface methods are implicitly public, so callers can use
     * it like the rest.
     */
    Fragment getConversationListFragment();

    public void refreshUserInfo(String userId, String name, String avatar);

    public void setUserInfoProvider(String userId, String name, String avatar);

    /**
     * Pairs with removeUnReadMessageCountChangedObserver below. Neither takes an observer, so the
     * implementation decides which observer is added and removed.
     */
    public void addUnReadMessageCountChangedObserver();

    public void removeUnReadMessageCountChangedObserver();

    public void userReadAngleMessage(String messageId, String content);

    public void insertLinkMessage(boolean isMine, String name, String content);

    public void insertTextMessage(boolean isMine, String name, String content);

    public void notifyAnchor(String userId, String sid, String agoraId, String sessionId, int sessionType);

    public void showIMPop();

    public void startConversation(Activity mContext, String uid, String title);

    public void sendSystemMessage();

    public void clear();

    public void setSystemUserInfo();

    public void sendTipContent(String messageId, String content);
}
