/*
 * Implements the live-video service over one Agora RtcEngine, plus the network checks and UI steps
 * that lead into LiveActivity. init creates the engine and loads stored preferences into the
 * shared EngineConfig and StatsManager. The accessors and creatSurfaceView then use that engine,
 * so init must run first. User lookups try UserInfoCache before calling ApiClient. The three
 * launch methods return early while UserSessionState.isVideoOn is set, then start LiveActivity
 * with intent extras; the two push-driven launches also record an analytics event.
 */
package io.agora.openlive.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.SurfaceView;

import com.dynamicload.framework.util.ContextProvider;
import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.belrivex.service.agora.IArgoraService;
import com.belrivex.service.agora.UserIdCallback;
import com.belrivex.service.agora.UserInfoCallback;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.dorvolio.DorvolioService;
import com.belrivex.dorvolio.common.AppActivityManager;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserInfoCache;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.dorvolio.common.util.WindowHelper;
import com.belrivex.dorvolio.dorvolio.home.data.AnchorShowItem;
import com.belrivex.dorvolio.dorvolio.network.data.VsUserAo;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import io.agora.openlive.activities.LiveActivity;
import io.agora.openlive.dialog.MatchNoBeanDialog;
import io.agora.openlive.engine.ActiveTokenMap;
import io.agora.openlive.engine.EngineConfig;
import io.agora.openlive.engine.EngineEventHandler;
import io.agora.openlive.stats.StatsManager;
import io.agora.openlive.utils.LogFileUtil;
import io.agora.openlive.utils.PreferenceUtil;
import io.agora.openlive.api.ApiClient;
import io.agora.openlive.helper.LiveLinkHelper;
import io.agora.openlive.data.CheckBeforeLianMaiResult;
import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IArgoraServiceImp implements IArgoraService, Serializable {

    /**
     * Holds the profile index and stats flag read in initConfig; engineConfig() hands out this
     * same instance, so callers see any later changes.
     */
    private EngineConfig mGlobalConfig = new EngineConfig();
    /**
     * Passed to RtcEngine.create as the engine's event handler; registerEventHandler and
     * removeEventHandler add and remove listeners on this same object.
     */
    private ActiveTokenMap mHandler = new ActiveTokenMap();
    /**
     * Null until init succeeds; if RtcEngine.create throws, the field keeps its previous value,
     * and that value is what rtcEngine() callers such as creatSurfaceView get.
     */
    private RtcEngine mRtcEngine;
    /**
     * Enabled or disabled from the stored stats preference in initConfig.
     */
    private StatsManager mStatsManager = new StatsManager();


    @Override
    public synchronized void init(Context context, String appid) {
        try {
            Logger.logWithTag("IArgoraServiceImp", "iargora  " + appid);
            // Uses the application context so the engine does not hold on to a shorter-lived
            // Activity passed in as context.
            mRtcEngine = RtcEngine.create(context.getApplicationContext(), appid, mHandler);
            // Set channel profile when app starts
            mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
            // Need to enable video on this case
            mRtcEngine.enableVideo();
            // Set the log file path.
            mRtcEngine.setLogFile(LogFileUtil.getLogFile(context));
        } catch (Exception e) {

            // Creation or setup failures are only printed, and the method still goes on to load
            // the configuration.
            e.printStackTrace();
        }
        initConfig(context);
    }

    private void initConfig(Context context) {
        SharedPreferences pref = PreferenceUtil.getPreferences(context.getApplicationContext());
        // With nothing stored, the profile index defaults to 2 and stats stay off; the same flag
        // drives both EngineConfig and StatsManager, so the two agree after this call.
        mGlobalConfig.setProfileIndex(pref.getInt(
                "pref_profile_index", 2));
        boolean showStats = pref.getBoolean("pref_enable_stats", false);

        mGlobalConfig.setStatsEnabled(showStats);
        mStatsManager.setEnabled(showStats);
    }


    public EngineConfig engineConfig() {
        return mGlobalConfig;
    }

    public RtcEngine rtcEngine() {
        return mRtcEngine;
    }

    public StatsManager statsManager() {
        return mStatsManager;
    }

    public void registerEventHandler(EngineEventHandler handler) {
        mHandler.addHandler(handler);
    }

    public void removeEventHandler(EngineEventHandler handler) {
        mHandler.removeHandler(handler);
    }

    @Override
    public void destroy() {
        // Static call that releases the engine created by init.
        RtcEngine.destroy();
    }


    @Override
    public void getUserId(String vsId, UserIdCallback iUserListener) {
        VsUserAo vsUserAo = new VsUserAo();
        vsUserAo.vsId = vsId;

        // A cache hit answers synchronously and skips the network request; otherwise the listener
        // is called later, and only from onSuccess.
        if (UserInfoCache.containsUserInfo(vsId)) {
            UserInfoBean userInfoBean = UserInfoCache.getUserInfo(vsId);
            iUserListener.getUserId(userInfoBean.userId, userInfoBean.appId);
            return;
        }

        ApiClient.getUserInfo(vsUserAo,
                new RetrofitCallback<UserInfoBean>() {
                    @Override
                    public void onSuccess(UserInfoBean resultBean) {
                        // The result is cached under String.valueOf(resultBean.id) before the
                        // listener runs.
                        UserInfoCache.put(String.valueOf(resultBean.id), resultBean);
                        iUserListener.getUserId(resultBean.userId, resultBean.appId);
                    }
                });
    }

    @Override
    public SurfaceView creatSurfaceView() {
        // Requires init to have created the engine; switching to broadcaster makes this client
        // publish its camera, and the preview is then bound to a new SurfaceView.
        rtcEngine().setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER);
        rtcEngine().setLocalVideoMirrorMode(0);
        // Create render view by RtcEngine
        SurfaceView surface = RtcEngine.CreateRendererView(ContextProvider.getContext());
        // Hidden render mode fills the view and crops any overflow; uid 0 refers to the local
        // user.
        rtcEngine().setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, 0));
        // Local video is on the top
        surface.setZOrderOnTop(true);
        // Both z-order calls keep the local preview drawn above other SurfaceViews in the window.
        surface.setZOrderMediaOverlay(true);
        rtcEngine().enableVideo();
        // Preview starts before the view is returned, so the caller receives a view that is
        // already showing the camera.
        rtcEngine().startPreview();
        return surface;
    }

    @Override
    public void CheckBeforeLianMai(Activity activity, String vsId, String from, DialogInterface.OnDismissListener onDismissListener) {
        // Asks the server whether a call to vsId may start. The success result chooses between
        // opening LiveActivity, an offline-anchor guide, a busy toast, a diamond dialog or a VIP
        // dialog.
        ApiClient.checkBeforeLianMai(vsId,
                new RetrofitCallback<CheckBeforeLianMaiResult>() {
                    @Override
                    public void onSuccess(CheckBeforeLianMaiResult resultBean) {
                        if (resultBean.checkResult) {
                            goLiveActivity(activity,vsId,from);
                        } else {
                            // Clears UserSessionState.isOnline whenever the check fails, before
                            // the fallback UI is chosen.
                            UserSessionState.isOnline = false;
                            if (UserStore.getRegister(ContextProvider.getContext()).userInfo.isVip()) {

                                // For a VIP, numbers are turned into strings by concatenation, so
                                // age 22 becomes "22"; a null or empty list falls through to the
                                // busy toast.
                                if (resultBean.angleList != null && resultBean.angleList.size() > 0) {
                                    // Each anchor: vsid, appId, head image, nickname, age, price
                                    List<String[]>angleLst=new ArrayList();
                                    for (AnchorShowItem e: resultBean.angleList) {
                                        angleLst.add(new String[]{e.getVsid(),e.getAppId(),e.getHeadImg(),e.getNickName(),e.getAge()+"",e.getPrice()+""});
                                    }
                                    ServiceLocator.getService(DorvolioService.class).
                                            startOfflineGuideView(angleLst,onDismissListener);

                                } else {
                                    ToastUtils.show("Anchors are busy now, please wait.");
                                }
                            } else {
                                // This branch reads the VIP flag again: when it is set, the
                                // diamond dialog is offered, otherwise the VIP dialog with the
                                // value 11.
                                if (UserStore.getRegister(ContextProvider.getContext()).userInfo.isVip()) {
                                    // Dialogs attach to the current foreground activity, not the
                                    // one passed in, and only when it exists and is neither
                                    // destroyed nor finishing, because showing a dialog on a dead
                                    // window fails on Android.
                                    if (AppActivityManager.getInstance().getCurrentActivity() != null
                                            && !AppActivityManager.getInstance().getCurrentActivity().isDestroyed()
                                            && !AppActivityManager.getInstance().getCurrentActivity().isFinishing()) {
                                        Dialog dialog = ServiceLocator.getService(DorvolioService.class).getDiamondDialog(AppActivityManager.getInstance().getCurrentActivity(), onDismissListener);
                                        dialog.show();
                                    }
                                } else {
                                    if (AppActivityManager.getInstance().getCurrentActivity() != null
                                            && !AppActivityManager.getInstance().getCurrentActivity().isDestroyed()
                                            && !AppActivityManager.getInstance().getCurrentActivity().isFinishing()) {
                                        Dialog dialog = ServiceLocator.getService(DorvolioService.class).getVipDialog(AppActivityManager.getInstance().getCurrentActivity(), 11, onDismissListener);
                                        dialog.show();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onNoNetWork() {
                        super.onNoNetWork();
                        // With no network, only a toast is shown and the live screen is not
                        // opened.
                        ToastUtils.show("Please check your network status!");
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        // A server error does not block the call: the live screen opens as if the
                        // check had passed.
                        goLiveActivity(activity,vsId,from);
                    }
                });
    }

    @Override
    public void goLiveActivity(Activity activity, String vsId, String from) {
        // Does nothing while a video call is already on, so a second LiveActivity is not stacked
        // on the first.
        if (UserSessionState.isVideoOn) {
            return;
        }
        Intent intent = new Intent(activity, LiveActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("ohterVsId", vsId);
        // Started for result with request code 100, so the calling activity's onActivityResult
        // receives the outcome under that code.
        activity.startActivityForResult(intent, 100);
    }

    @Override
    public void startLiveFromLianMai(Context activity, String vsid, String channelId, String from, String cname, String liveId) {
        if (UserSessionState.isVideoOn) {
            return;
        }
        // Clears floating windows and dialogs first so they do not sit over the incoming call
        // screen.
        WindowHelper.dismissFloatingViews(ContextProvider.getContext());
        WindowHelper.dismissDialogs(ContextProvider.getContext());
        Intent intent = new Intent(activity, LiveActivity.class);
        // The from extra is always "FromLianMai"; the caller's from value only reaches the
        // analytics map.
        intent.putExtra("from", "FromLianMai");
        intent.putExtra("ohterVsId", vsid);
        intent.putExtra("lianmaiType", channelId);
        // NEW_TASK is required because the passed Context may not be an Activity, and starting an
        // activity from a non-Activity context needs this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // cname is stored in session state before startActivity, so it is already set when the new
        // activity is created.
        UserSessionState.chatServerToken = cname;
        activity.startActivity(intent);
        HashMap<String, String> map = new HashMap<>();
        map.put("ohterVsId", vsid);
        map.put("lianmaiType", channelId);
        map.put("cname", cname);
        map.put("liveId", liveId);
        map.put("from", from);
        // Records this entry path in session state alongside the tracked event.
        UserSessionState.currentLabel = "startLiveFromLianMai";
        EventTracker.getInstance().trackEvent("Dorvolio_GoLiveActivity_FromLianMain", map);
    }

    @Override
    public void startLiveFromRobot(Context activity, String vsid, String videoUrl, String privateImageUrl, boolean rejectNotify, String channelId, String
            isVipRobot, String robotStyleAbVersion) {
        if (UserSessionState.isVideoOn) {
            return;
        }
        // Unlike the LianMai path, no floating views or dialogs are dismissed before launching.
        Intent intent = new Intent(activity, LiveActivity.class);
        intent.putExtra("from", "FromRobotCall");
        intent.putExtra("ohterVsId", vsid);
        intent.putExtra("vedioUrl", videoUrl);
        intent.putExtra("rejectNotify", rejectNotify);
        intent.putExtra("privateImageUrl", privateImageUrl);
        // The channelId parameter travels under the msgId key.
        intent.putExtra("msgId", channelId);
        intent.putExtra("robotStyleAbVersion", robotStyleAbVersion);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        HashMap<String, String> map = new HashMap<>();
        map.put("from", "startLiveFromRobot");
        map.put("ohterVsId", vsid);
        UserSessionState.currentLabel = "startLiveFromRobot";
        EventTracker.getInstance().trackEvent("Dorvolio_GoLiveActivityFromRobot", map);
    }


    @Override
    public void getUserInfo(String vsId, UserInfoCallback iUserListener) {
        VsUserAo vsUserAo = new VsUserAo();
        vsUserAo.vsId = vsId;

        // Same cache-then-network flow as getUserId, but the listener also receives the nickname
        // and the numeric id as a string.
        if (UserInfoCache.containsUserInfo(vsId)) {
            UserInfoBean userInfoBean = UserInfoCache.getUserInfo(vsId);
            iUserListener.getUserInfo(userInfoBean.nickname, userInfoBean.userId, userInfoBean.appId, String.valueOf(userInfoBean.id));
            return;
        }

        ApiClient.getUserInfo(vsUserAo,
                new RetrofitCallback<UserInfoBean>() {
                    @Override
                    public void onSuccess(UserInfoBean resultBean) {
                        UserInfoCache.put(String.valueOf(resultBean.id), resultBean);
                        iUserListener.getUserInfo(resultBean.nickname, resultBean.userId, resultBean.appId, String.valueOf(resultBean.id));
                    }
                });
    }

    @Override
    public Dialog getMatchNoBeanDialog(Activity activity) {
        // Returns a new, unshown dialog on each call, and the caller decides when to show it.
        return new MatchNoBeanDialog(activity);
    }

    @Override
    public void refuseLink(String uid, String name) {
        // Delegates to LiveLinkHelper with the fixed third argument "daima".
        LiveLinkHelper.refuseLink(uid,name,"daima");
    }


}
