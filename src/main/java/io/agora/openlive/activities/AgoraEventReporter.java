/*
 * Builds string key-value maps that describe stages of a live video connection and passes each one
 * to the EventTracker singleton under a fixed event name. Every method is static and reads the
 * shared timing fields in UserSessionState. Most methods also record whether three permission
 * groups are granted. Times are whole seconds measured from UserSessionState.lastCallDuration and
 * lastCallEndTime. reportGetPushLinkMessage is the only method that writes shared state: it stamps
 * lastCallEndTime, and later reports measure "fromGet2008time" from that moment.
 */
package io.agora.openlive.activities;

import android.text.TextUtils;

import com.dynamicload.framework.context.AppContextHolder;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.util.PermissionNames;

import java.util.HashMap;

import pub.devrel.easypermissions.EasyPermissions;

public class AgoraEventReporter {

    /**
     * Puts readable placeholder text in place of an empty or null channel, uid or token, so the
     * event always carries all three keys. The id argument is stored unchanged under "from".
     */
    public static void reportEnterLinkParamsError(String eno,String from,String uid,String id) {
        HashMap<String,String> params = new HashMap<>();
        if (TextUtils.isEmpty(from)){
            params.put("channel","channel is null");
        }else {
            params.put("channel",from);
        }

        if (TextUtils.isEmpty(uid)){
            params.put("uid","uid is null");
        }else {
            params.put("uid",uid);
        }

        if (TextUtils.isEmpty(eno)){
            params.put("token","token is null");
        }else {
            params.put("token",eno);
        }
        params.put("from",id);
        params.put("LiveFrom", UserSessionState.currentLabel);
        // The elapsed milliseconds are divided as longs, so the remainder is dropped. For example,
        // a lastCallDuration 4500 ms in the past becomes "4".
        params.put("time",String.valueOf((System.currentTimeMillis()-UserSessionState.lastCallDuration)/1000));
        EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_GetEnterLinkMessageParamsIsError", params);
    }

    /**
     * The uid is converted to a string. The width argument is recorded under the "elapsed" key.
     * The channel and from values are stored without the empty-value placeholders used in
     * reportEnterLinkParamsError.
     */
    public static void reportFirstRemoteVideoDecoded(int uid, int width, String from,String id) {
        HashMap<String,String> params = new HashMap<>();
        params.put("uid", String.valueOf(uid));
        params.put("elapsed", String.valueOf(width));
        params.put("channel", from);
        params.put("from", id);
        params.put("LiveFrom", UserSessionState.currentLabel);
        params.put("time",String.valueOf((System.currentTimeMillis()-UserSessionState.lastCallDuration)/1000));
        params.put("fromGet2008time",String.valueOf((System.currentTimeMillis()-UserSessionState.lastCallEndTime)/1000));
        // Each check passes the permission group to EasyPermissions.hasPermissions against the
        // application context and stores the result as "true" or "false". The result is "true"
        // only when every permission in the group is currently granted.
        params.put("CAMERA", String.valueOf(EasyPermissions.hasPermissions(AppContextHolder.getContext(), PermissionNames.CAMERA)));
        params.put("AUDIO", String.valueOf(EasyPermissions.hasPermissions(AppContextHolder.getContext(), PermissionNames.AUDIO)));
        params.put("STRORAGE_CAMERA_AND_AUDIO", String.valueOf(EasyPermissions.hasPermissions(AppContextHolder.getContext(), PermissionNames.STORAGE_CAMERA_AND_AUDIO)));
        EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "onFirstRemoteVideoDecoded", params);
    }

    /**
     * Has the same timing and permission fields as reportFirstRemoteVideoDecoded, sent under a
     * different event name with the caller's elapsed value.
     */
    public static void reportSelfEnterSuccess(String channel, int uid, int elapsed,String from) {
        HashMap<String,String> params = new HashMap<>();
        params.put("uid", String.valueOf(uid));
        params.put("elapsed", String.valueOf(elapsed));
        params.put("channel", channel);
        params.put("from", from);
        params.put("LiveFrom", UserSessionState.currentLabel);
        params.put("time",String.valueOf((System.currentTimeMillis()-UserSessionState.lastCallDuration)/1000));
        params.put("fromGet2008time",String.valueOf((System.currentTimeMillis()-UserSessionState.lastCallEndTime)/1000));
        params.put("CAMERA", String.valueOf(EasyPermissions.hasPermissions(AppContextHolder.getContext(), PermissionNames.CAMERA)));
        params.put("AUDIO", String.valueOf(EasyPermissions.hasPermissions(AppContextHolder.getContext(), PermissionNames.AUDIO)));
        params.put("STRORAGE_CAMERA_AND_AUDIO", String.valueOf(EasyPermissions.hasPermissions(AppContextHolder.getContext(), PermissionNames.STORAGE_CAMERA_AND_AUDIO)));
        EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_MySelfEnterAgoraSuccess", params);
    }

    public static void reportOtherEnterSuccess(int uid, int elapsed, String channel,String from) {
        HashMap<String,String> params = new HashMap<>();
        params.put("uid", String.valueOf(uid));
        params.put("elapsed", String.valueOf(elapsed));
        params.put("from", channel);
        params.put("LiveFrom", UserSessionState.currentLabel);
        // The "channel" key is added only when from is non-empty, so consumers must allow this
        // event to arrive without that key.
        if (!TextUtils.isEmpty(from)){
            params.put("channel", from);
        }
        params.put("time",String.valueOf((System.currentTimeMillis()-UserSessionState.lastCallDuration)/1000));
        params.put("fromGet2008time",String.valueOf((System.currentTimeMillis()-UserSessionState.lastCallEndTime)/1000));
        params.put("CAMERA", String.valueOf(EasyPermissions.hasPermissions(AppContextHolder.getContext(), PermissionNames.CAMERA)));
        params.put("AUDIO", String.valueOf(EasyPermissions.hasPermissions(AppContextHolder.getContext(), PermissionNames.AUDIO)));
        params.put("STRORAGE_CAMERA_AND_AUDIO", String.valueOf(EasyPermissions.hasPermissions(AppContextHolder.getContext(), PermissionNames.STORAGE_CAMERA_AND_AUDIO)));
        EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_OtherEnterAgoraSuccess", params);
    }


    public static void reportGetPushLinkMessage(String channelName,String liveId) {
        // lastCallEndTime is stamped before the map is built, so "fromGet2008time" in this event
        // comes out as "0". Later reports measure from this call.
        UserSessionState.lastCallEndTime = System.currentTimeMillis();
        HashMap<String,String> params = new HashMap<>();
        params.put("CAMERA", String.valueOf(EasyPermissions.hasPermissions(AppContextHolder.getContext(), PermissionNames.CAMERA)));
        params.put("AUDIO", String.valueOf(EasyPermissions.hasPermissions(AppContextHolder.getContext(), PermissionNames.AUDIO)));
        params.put("STRORAGE_CAMERA_AND_AUDIO", String.valueOf(EasyPermissions.hasPermissions(AppContextHolder.getContext(), PermissionNames.STORAGE_CAMERA_AND_AUDIO)));
        params.put("time",String.valueOf((System.currentTimeMillis()-UserSessionState.lastCallDuration)/1000));
        params.put("fromGet2008time",String.valueOf((System.currentTimeMillis()-UserSessionState.lastCallEndTime)/1000));
        params.put("cname",channelName);

        params.put("LiveFrom", UserSessionState.currentLabel);
        params.put("liveId",liveId);

        EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_GetPushLinkMessage", params);
    }

    /**
     * This method is sent through onEvent without a Context, unlike the onKVEvent methods. Its
     * first argument is stored under "reason", and it records no permission state.
     */
    public static void reportRejectedForLianM(String channelName,String lianMChannel,String lianMUid) {
        HashMap<String,String> params = new HashMap<>();
        params.put("reason",channelName);
        params.put("time",String.valueOf((System.currentTimeMillis()-UserSessionState.lastCallDuration)/1000));
        params.put("cname",lianMChannel);
        params.put("liveId",lianMUid);
        params.put("LiveFrom", UserSessionState.currentLabel);
        params.put("fromGet2008time",String.valueOf((System.currentTimeMillis()-UserSessionState.lastCallEndTime)/1000));
        EventTracker.getInstance().onEvent("Dorvolio_RejectedForLianM", params);
    }

    /**
     * Sends only timing and permission values, with no channel or user identifiers. It uses the
     * same onEvent path as reportRejectedForLianM.
     */
    public static void reportActivityDestroy(){
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("time",String.valueOf((System.currentTimeMillis()-UserSessionState.lastCallDuration)/1000));
        hashMap.put("LiveFrom", UserSessionState.currentLabel);
        hashMap.put("fromGet2008time",String.valueOf((System.currentTimeMillis()-UserSessionState.lastCallEndTime)/1000));
        hashMap.put("CAMERA", String.valueOf(EasyPermissions.hasPermissions(AppContextHolder.getContext(), PermissionNames.CAMERA)));
        hashMap.put("AUDIO", String.valueOf(EasyPermissions.hasPermissions(AppContextHolder.getContext(), PermissionNames.AUDIO)));
        hashMap.put("STRORAGE_CAMERA_AND_AUDIO", String.valueOf(EasyPermissions.hasPermissions(AppContextHolder.getContext(), PermissionNames.STORAGE_CAMERA_AND_AUDIO)));
        EventTracker.getInstance().onEvent("Dorvolio_get2008LiveActivityOnDestroy",hashMap);
    }
}
