/*
 * Declares an ARouter provider for real-time calls and live rooms. It covers setup with an app
 * key, entering rooms, per-channel callbacks, voice, video and live calls, messaging and teardown.
 */
package com.telritix.service.agora;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface IArgoraService extends IProvider {

    //初始化Argora
    void init(Context context, String appKey);

    //启动直播间
    void launchRoom(Context context, String liveID, String userID);

    //登录房间
    void joinRoom(Activity activity, String channelName, String uid);

    //注册监听
    void registerCallback(String channelName, ArgoraCallback callback);

    //启动语音呼叫
    void startCall(Activity activity, String token, String channelName, String uid);

    //启动视频呼叫
    void startVideoCall(Activity activity, String token, String channelName, String uid);

    //销毁
    void destroy();

    /**
     * Unlike startCall and startVideoCall, this takes a Context rather than an Activity.
     */
    void startLiveCall(Context context, String token, String channelName, String uid, boolean canHandleOnRtm, String purpose, String talkID);

    void sendMessage(String uid, String msg);
}
