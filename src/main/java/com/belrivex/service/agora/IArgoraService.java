/*
 * Declares the call and live-session operations that ServiceLocator resolves to the implementation
 * class named in its annotation, creating that class once and then reusing it. Entry methods take
 * a Context or Activity along with channel, token and user identifiers. The two lookups return
 * nothing directly and report back through UserIdCallback or UserInfoCallback. Because the
 * interface extends Serializable, every implementation is serializable too.
 */
package com.belrivex.service.agora;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.SurfaceView;

import com.belrivex.service.locator.ServiceImplName;
import com.belrivex.service.locator.ServiceLocator;

import java.io.Serializable;

@ServiceImplName(ServiceLocator.agoraServiceClass)
public interface IArgoraService extends Serializable {

    /**
     * Each constant's value equals its own field name.
     */
    String FromMySelfCall = "FromMySelfCall";
    String FromDorvolioStyle = "FromDorvolioStyle";
    String FromLianMai = "FromLianMai";
    String FromRobotCall = "FromRobotCall";
    String FromRandomMatch = "FromRandomMatch";
    String FromRandomFinishActivity = "FromRandomFinishActivity";


    void init(Context context, String channel);

    void refuseLink(String url, String uuid);

    void destroy();

    void startLiveFromLianMai(Context context, String kitToken, final String channel,
                              String cname, String dorvolioId, String nickName);

    Dialog getMatchNoBeanDialog(Activity activity);

    void startLiveFromRobot(Context context, String kitToken, final String channel,
                            String cname, final boolean isFromVideo, String dorvolioId, String nickName, String vsId);

    void goLiveActivity(Activity context, String calljson, String audioUrl);

    void CheckBeforeLianMai(Activity context, final String cname, final String kitToken,
                            DialogInterface.OnDismissListener dismissListener);

    SurfaceView creatSurfaceView();

    /**
     * Returns void, so the result reaches the caller only through the callback, which also
     * receives a url alongside the id.
     */
    void getUserId(String url, UserIdCallback userIdCallback);

    void getUserInfo(String DorvolioId,UserInfoCallback userInfoCallback);
}
