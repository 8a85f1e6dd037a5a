package io.agora.openlive.helper;

import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.Logger;
import com.dynamicload.framework.context.AppContextHolder;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import io.agora.openlive.api.ApiClient;
import io.agora.openlive.data.AppCallBackAo;
import io.agora.openlive.data.LinkAo;
import io.agora.openlive.data.LinkResult;

/**
 * Call requests between the current user and another user (userId, appId) over the gateway. The
 * other side's answers (accepted, rejected, cancelled) come back as socket pushes.
 */
public class LiveLinkHelper {

    private static final String TAG = "LiveLinkHelper";

    private static LinkAo linkAo(String userId, String appId) {
        UserInfoBean myInfo = UserStore.getRegister(AppContextHolder.getContext()).userInfo;
        LinkAo ao = new LinkAo();
        ao.userId = myInfo.userId;
        ao.appId = myInfo.appId;
        ao.linkUserId = userId;
        ao.linkAppId = appId;
        return ao;
    }

    /**
     * Calls the user; the reply names the channel to wait in for the answer.
     */
    public static void requestLink(String userId, String appId, String vsId, final LinkListener listener) {
        LinkAo ao = linkAo(userId, appId);
        ao.vsId = vsId;
        ApiClient.requestLink(ao, new RetrofitCallback<LinkResult>() {
            @Override
            public void onSuccess(LinkResult result) {
                if (result != null && listener != null) {
                    listener.onLinkAccepted(result.token, result.cname, result.liveId);
                }
            }

            @Override
            public void onError(int code, String message) {
                Logger.logWithTag(TAG, "requestLink " + code + " " + message);
            }
        });
    }

    /**
     * Accepts the call of this user; the reply names the channel to join.
     */
    public static void acceptLink(String userId, String appId, final LinkListener listener) {
        ApiClient.acceptLink(linkAo(userId, appId), new RetrofitCallback<LinkResult>() {
            @Override
            public void onSuccess(LinkResult result) {
                if (result != null && listener != null) {
                    listener.onLinkAccepted(result.token, result.cname, result.liveId);
                }
            }

            @Override
            public void onError(int code, String message) {
                Logger.logWithTag(TAG, "acceptLink " + code + " " + message);
            }
        });
    }

    /**
     * Refuses the call of this user; reason is "click" (the user declined) or "daima" (refused by
     * the app while another call is on screen).
     */
    public static void refuseLink(String userId, String appId, String reason) {
        LinkAo ao = linkAo(userId, appId);
        ao.reason = reason;
        ApiClient.refuseLink(ao, new RetrofitCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
            }
        });
    }

    /**
     * Withdraws the call this user made to userId.
     */
    public static void cancelLink(String userId, String appId) {
        ApiClient.cancelLink(linkAo(userId, appId), new RetrofitCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
            }
        });
    }

    public static void notifyRobotUser(String userId, String appId) {
        ApiClient.notifyRobotUser(linkAo(userId, appId), new RetrofitCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
            }
        });
    }

    /**
     * Reports that this user joined (eventType 1) or left (2) the channel as uid.
     */
    public static void reportCallBackEvent(String channel, String uid, int eventType) {
        AppCallBackAo ao = new AppCallBackAo();
        ao.userId = UserStore.getRegister(AppContextHolder.getContext()).userInfo.userId;
        ao.cname = channel;
        ao.uid = uid;
        ao.eventType = String.valueOf(eventType);
        ApiClient.appCallBack(ao, new RetrofitCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
            }
        });
    }
}
