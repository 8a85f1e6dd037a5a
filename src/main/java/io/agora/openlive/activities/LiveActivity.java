/*
 * Runs one video call screen on the RTC engine from RtcBaseActivity. The "from" intent extra
 * decides whether it previews as broadcaster, rings, and arms a 60-second no-answer timer. Link
 * events arrive over EventBus, and the first valid one joins the channel. The engine callbacks for
 * own join, peer join, first remote frame and peer offline then build the remote view and, for
 * random matches, start the matched UI once both sides are in. finish() does the teardown: for a
 * random match with a known peer it first opens a result screen whose callback calls finish()
 * again, and a finishing flag lets the real teardown run once. It also resets shared static state
 * in UserSessionState and RobotTypes, while onDestroy schedules follow-up dialogs or service calls
 * based on gold balance and VIP state.
 */
package io.agora.openlive.activities;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dynamicload.framework.context.AppContextHolder;
import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.service.gift.GiftFileInfo;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.pay.PayStatus;
import com.belrivex.service.rongim.IRongIMService;
import com.belrivex.service.rongim.RobotTypes;
import com.belrivex.service.dorvolio.Callback;
import com.belrivex.service.dorvolio.DorvolioService;
import com.belrivex.dorvolio.common.AppActivityManager;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.dorvolio.common.util.PermissionNames;
import com.belrivex.dorvolio.common.util.TimeFormatter;
import com.belrivex.dorvolio.common.util.WindowHelper;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;

import com.telritix.metu.R;
import io.agora.openlive.VideoConfig;
import io.agora.openlive.token.ActiveTokenMap;
import io.agora.openlive.stats.LocalStatsRecord;
import io.agora.openlive.stats.NetworkStatsRecord;
import io.agora.openlive.stats.RemoteStatsRecord;
import io.agora.openlive.helper.CallRingPlayer;
import io.agora.openlive.helper.LiveLinkHelper;
import io.agora.openlive.helper.LiveRoomHelper;
import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Overrides the engine event callbacks of RtcBaseActivity; view work inside them is posted through
 * runOnUiThread or mHandler rather than done directly in the callback.
 */
public class LiveActivity extends RtcBaseActivity {
    private static final String TAG = "LiveActivity";

    /**
     * Created during construction, so it posts to the main thread. It holds the no-answer timers,
     * the posted local preview and the delayed dialogs. removeCallbacksAndMessages(null) in
     * onUserJoined, onLinkRequest and finish cancels everything queued at that moment, including a
     * preview Runnable that has not run yet.
     */
    private Handler mHandler = new Handler();

    public ValueAnimator valueAnimator;

    private boolean remoteShown = false;

    /**
     * 60 * 1000 = 60000 ms; every no-answer Runnable in dispatchFrom fires after this delay unless
     * a peer join or an accepted link request clears mHandler first.
     */
    private int noAnswerTimeout = 60 * 1000;
    /**
     * Set just before super.finish(), so a second finish() call after teardown has started returns
     * at once.
     */
    private boolean finishing = false;
    public String liveId;

    /**
     * Passed to the random-match result screen; when non-null, that screen's callback also inserts
     * the call-duration chat message through sendGiftSummary.
     */
    public HashMap<String, String> finishParams;

    /**
     * While true, finish() on a random match with a known peer opens the result screen instead of
     * tearing down; the screen's callback sets it false so its own finish() call reaches the
     * teardown.
     */
    public boolean randomReturnEnabled = true;

    /**
     * Set when the result screen is opened, so further finish() calls during that wait do not open
     * it a second time.
     */
    private boolean randomFinishPending = false;

    public String from;

    /**
     * Makes moveRemoteToFragment a one-shot move; once true, later calls return immediately.
     */
    boolean parentRestored;
    /**
     * The link event map saved by onLinkRequest for random matches; checkMatchedStart does nothing
     * until it is non-null.
     */
    private HashMap<String, String> randomMatchParams;
    public boolean active;
    public String otherVsId;
    public MatchUiHelper matchUi;
    /**
     * Owns the peer user, call timing, preview container and in-call overlays; most call-state
     * checks below read it.
     */
    public CallController callController;
    boolean robotStyle;
    /**
     * Intent extra; the value "0" on a FromLianMai entry creates the FreeCallPanel, and it is also
     * forwarded with each received gift.
     */
    public String lianmaiType;
    private VideoEncoderConfiguration.VideoDimensions videoDimensions;

    public SurfaceView localView;
    public SurfaceView remoteView;

    /**
     * Set by the first onLinkRequest that gets past the destroyed/finishing check.
     */
    public boolean linkHandled;
    /**
     * Set by back press, a finished payment or the goRecommend2 event; while true, finish() skips
     * the random-match result screen.
     */
    public boolean leaveRequested;
    /**
     * Makes sendGiftSummary insert its message at most once.
     */
    public boolean linkMessageSent = false;
    FrameLayout matchLeftParent;
    public ViewGroup fragmentLayout;
    /**
     * Channel name and uid for this call, set at the end of a successful onLinkRequest. The
     * channel is compared with the cname of exit and card-consumed events, and both values are
     * sent in the exit report.
     */
    public String channel;
    public String uid;
    /**
     * Guards joinChannel2 in onLinkRequest so one activity joins at most one channel.
     */
    public boolean joinRequested;
    /**
     * linkCardHandled makes the card-consumed event act once; cardConsumed later makes onDestroy
     * compare gold with the free-card link price.
     */
    boolean linkCardHandled;
    public boolean cardConsumed;
    /**
     * Non-null only for a FromLianMai call with lianmaiType "0"; while it exists, exit-channel
     * messages do not end the call and rejections are acted on only outside hangup mode.
     */
    public FreeCallPanel freeCallPanel;

    /**
     * mySelfJoined and otherJoined must both be true for checkMatchedStart to start a random
     * match. The random-match branch of finish() resets them, and they are reported in the
     * teardown and reject analytics together with hadSeenOther.
     */
    private boolean mySelfJoined = false;
    private boolean otherJoined = false;
    private boolean hadSeenOther = false;

    /**
     * Time in ms when the peer joined; 0 means no peer ever joined, which skips the link-count
     * update at the end of finish().
     */
    public long otherJoinedAt;
    /**
     * Set when a 2008 link event arrives, even if onLinkRequest then ignores it; onDestroy uses it
     * to decide whether to show the evaluation dialog first.
     */
    public boolean linkEvent2008Received;
    public boolean robotVideoStarted;

    @Override
    protected void onInit() {

    }

    /**
     * Reads the intent extras, builds CallController and then MatchUiHelper, which takes the
     * controller. Both are created before the self-call check because the early finish() there
     * goes through the full teardown, which uses callController and calls matchUi.destroy().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logWithTag(TAG, "LiveActivity onCreate  " + UserSessionState.isOnline);
        super.onCreate(savedInstanceState);
        setupWindowFlags();
        setContentView(R.layout.activity_live_room);
        matchLeftParent = (FrameLayout) findViewById(R.id.match_left_parent);

        // Registered before any early return, so the teardown in finish() always has a
        // registration to remove.
        EventBus.getDefault().register(this);

        // The extra key is spelled "ohterVsId" and must match the sender's key exactly.
        otherVsId = getIntent().getStringExtra("ohterVsId");
        UserInfoBean userInfoBean = UserStore.getRegister(AppContextHolder.getContext()).userInfo;

        // Callers must pass this extra: it is dereferenced with equals in the self-call check, in
        // dispatchFrom and in several event handlers.
        from = getIntent().getStringExtra("from");
        String vedioUrl = getIntent().getStringExtra("vedioUrl");
        String privateImageUrl = getIntent().getStringExtra("privateImageUrl");
        boolean rejectNotify = getIntent().getBooleanExtra("rejectNotify", false);
        String abMode = getIntent().getStringExtra("robotStyleAbVersion");
        lianmaiType = getIntent().getStringExtra("lianmaiType");
        callController = new CallController(this, otherVsId, from, rejectNotify);
        matchUi = new MatchUiHelper(this, callController);
        UserSessionState.currentTopic = otherVsId;

        HashMap<String, String> map = new HashMap<>();
        map.put("from", UserSessionState.currentLabel);
        map.put("otherVsId", otherVsId);
        EventTracker.getInstance().logEvent("Dorvolio_LiveActivityOnCreate", map);

        // a direct call to oneself is not allowed
        if (!from.equals("FromRandomMatch") && TextUtils.equals(String.valueOf(userInfoBean.id), otherVsId)) {
            finish();
            return;
        }
        // Only the value "2" enables robot style, which is passed to the video source and makes
        // finish() keep the broadcaster role instead of switching to audience.
        robotStyle = "2".equals(abMode);
        String msgId = getIntent().getStringExtra("msgId");
        callController.setPrivateMsgId(msgId);
        callController.setVideoSource(vedioUrl, privateImageUrl, robotStyle);

        // Loads the configured video dimensions that onLocalVideoStats writes into the local stats
        // record.
        initData();
        // Stores the time the screen opened. finish() and onLinkRejected subtract it from the
        // current time and divide by 1000; for example, 90500 ms elapsed is reported as "90".
        UserSessionState.lastCallDuration = System.currentTimeMillis();
        dispatchFrom(from);

        // Broadcast to other subscribers. This activity is registered too, but getImLinkMessage
        // has no branch for this key, so it ignores the event.
        EventBusBaseData eventBusBaseData = new EventBusBaseData();
        eventBusBaseData.KEY = EventBusBaseData.StartLiveActivity;
        EventBus.getDefault().post(eventBusBaseData);
        UserSessionState.isMatchEnabled = true;

        // Outgoing entries need camera and microphone, so a missing permission starts the request
        // flow right away.
        if ("FromLianMai".equals(from) || "FromMySelfCall".equals(from)) {
            if (!ServiceLocator.getService(DorvolioService.class).hasCAMERA_AND_AUDIOPermission(this)) {
                ServiceLocator.getService(DorvolioService.class).handlerCAMERA_AND_AUDIOTask(this);
            }
        }

        // A random match shows the matching layout, and a later moveRemoteToFragment switches back
        // to the regular one; every other entry starts in the regular layout.
        if (TextUtils.equals(from, "FromRandomMatch")) {
            findViewById(R.id.parent_ismatch).setVisibility(View.VISIBLE);
            findViewById(R.id.parent_isnotmatch).setVisibility(View.GONE);
        } else {
            findViewById(R.id.parent_ismatch).setVisibility(View.GONE);
            findViewById(R.id.parent_isnotmatch).setVisibility(View.VISIBLE);
        }

        matchLeftParent = (FrameLayout) findViewById(R.id.match_left_parent);
        fragmentLayout = (ViewGroup) findViewById(R.id.fragmentLayout);

        HashMap<String, String> map2 = new HashMap<>();
        map2.put("LiveFrom", UserSessionState.currentLabel);
        EventTracker.getInstance().logEvent("Dorvolio_GoLiveActivity_From", map2);
    }

    /**
     * Only logs an analytics event with the current label and peer id on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        HashMap<String, String> map = new HashMap<>();
        map.put("LiveFrom", UserSessionState.currentLabel);
        map.put("otherVsId", otherVsId);
        EventTracker.getInstance().logEvent("Dorvolio_LiveActivityResume", map);
        Logger.logWithTag(TAG, "LiveActivity  onResume");
    }

    // starts the preview and the no-answer timeout depending on where the call came from
    private void dispatchFrom(String from) {

        // Ringing is switched on for robot, random-finish and DorvolioStyle entries and off for
        // the others. A random match leaves the current ring state as it is.
        if (!TextUtils.equals(from, "FromRandomMatch")) {
            if (from.equals("FromRobotCall") || from.equals("FromRandomFinishActivity") || TextUtils.equals(from, "FromDorvolioStyle")) {
                CallRingPlayer.getInstance().setRinging(true);
            } else {
                CallRingPlayer.getInstance().setRinging(false);
            }
        }

        // A random match clears any previous match UI state before previewing and gets no
        // no-answer timer here.
        if (from.equals("FromRandomMatch")) {
            matchUi.resetMatchState();
            enterBroadcast();
        }

        // For these two entries the timer sends a rejected link message to the peer and closes the
        // screen if nobody joins within noAnswerTimeout.
        if ("FromLianMai".equals(from) || "FromDorvolioStyle".equals(from)) {
            enterBroadcast();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callController.sendLinkMessage(true, AppContextHolder.getContext().getString(R.string.dorvolio_rejected));
                    finish();
                }
            }, noAnswerTimeout);
            // The free-call panel only exists for a FromLianMai call of type "0"; its countdown
            // starts when the first remote frame is decoded.
            if (TextUtils.equals("FromLianMai", from) && TextUtils.equals(lianmaiType, "0")) {
                freeCallPanel = new FreeCallPanel(LiveActivity.this, callController);
                freeCallPanel.showUI();
            }
        } else if ("FromMySelfCall".equals(from)) {
            enterBroadcast();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callController.sendLinkMessage(true, AppContextHolder.getContext().getString(R.string.dorvolio_not_answer));
                    finish();
                    if (callController.getPeerUser() != null) {
                        LiveLinkHelper.cancelLink(callController.getPeerUser().userId, callController.getPeerUser().appId);
                    }
                    callController.reportCallDelay();
                }
            }, noAnswerTimeout);
        } else if ("FromRobotCall".equals(from) || from.equals("FromRandomFinishActivity")) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callController.cancelCall();
                    finish();
                }
            }, noAnswerTimeout);
        }
    }

    /**
     * Must run before setContentView. FLAG_SECURE marks the window content as secure so it is kept
     * out of screenshots, and the other flags keep the screen on and let the call show over the
     * lock screen.
     */
    private void setupWindowFlags() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        WindowHelper.applyWindowStyle(LiveActivity.this);
        WindowHelper.applyBarStyle(LiveActivity.this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    /**
     * The role is set here and again inside the posted preview. Only exceptions thrown
     * synchronously here lead to finish().
     */
    public void enterBroadcast() {
        try {
            rtcEngine().setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
            startLocalPreview();
        } catch (Exception ex) {
            finish();
        }
    }

    /**
     * The index comes from the engine config and selects one entry of
     * VideoConfig.VIDEO_DIMENSIONS.
     */
    private void initData() {
        videoDimensions = VideoConfig.VIDEO_DIMENSIONS[config().getVideoDimenIndex()];
    }

    /**
     * Posted to mHandler rather than run directly, so it executes later on the main thread. A
     * removeCallbacksAndMessages(null) before it runs drops the preview. uid 0 with true creates
     * the local view. Z-order on top with media overlay keeps this SurfaceView drawn above the
     * remote SurfaceView.
     */
    public void startLocalPreview() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                rtcEngine().setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
                rtcEngine().setLocalVideoMirrorMode(0);
                localView = createVideoView(0, true);
                localView.setZOrderOnTop(true);
                localView.setZOrderMediaOverlay(true);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                callController.addPreviewView(localView, params);
                rtcEngine().enableVideo();
                rtcEngine().startPreview();
            }
        });

    }

    /**
     * Moves the remote view from the match container into the regular fragment container and swaps
     * the match layout for the regular one. parentRestored is set even when one of the three views
     * is missing and nothing is moved.
     */
    public void moveRemoteToFragment() {
        if (this.parentRestored) {
            return;
        }
        findViewById(R.id.parent_ismatch).setVisibility(View.GONE);
        findViewById(R.id.parent_isnotmatch).setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        callController.replacePreviewView(localView, params);

        if (matchLeftParent != null && remoteView != null && fragmentLayout != null) {
            matchLeftParent.removeAllViews();
            fragmentLayout.addView(remoteView);
        }
        this.parentRestored = true;
        findViewById(R.id.live_onetoone_lianmai_cut_center).setVisibility(View.GONE);
    }

    /**
     * Stops sending by switching to audience and detaches the local (uid 0) canvas; finish() skips
     * this for robot-style calls.
     */
    public void setAudienceRole() {
        rtcEngine().setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
        clearVideoCanvas(0, true);
    }

    /**
     * Engine callback for this client's own join. When the activity is already finishing it leaves
     * the channel. The event code 1 pairs with the code 2 sent on exit by finish() and
     * reportChannelExit.
     */
    @Override
    public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
        if(isFinishing() || isDestroyed()){
            rtcEngine().leaveChannel();
        }

        AgoraEventReporter.reportSelfEnterSuccess(channel, uid, elapsed, from);
        mySelfJoined = true;

        LiveLinkHelper.reportCallBackEvent(channel, String.valueOf(uid), 1);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callController.stopVideoUi();
                callController.resetPreview();
                callController.reportVideoCallSuccess();
                callController.setupOverlayViews();
            }
        });
        // Own join is one of the two conditions for a random match; whichever join callback comes
        // second triggers the start.
        checkMatchedStart();
    }

    // a random match starts once both sides have joined and the match data has arrived
    private void checkMatchedStart() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mySelfJoined && otherJoined) {
                    if (TextUtils.equals(from, "FromRandomMatch") && randomMatchParams != null) {
                        callController.onMatchedFromData(randomMatchParams);
                        matchUi.hideParentMatch();
                        matchUi.destroy();
                        matchUi.showLikePanel(randomMatchParams,false);
                    }
                }
            }
        });
    }

    /**
     * Clearing every pending message cancels the no-answer timers from dispatchFrom, because a
     * peer has answered. It also records otherJoinedAt for the link counter in finish() and
     * switches the controller to hangup mode.
     */
    @Override
    public void onUserJoined(int uid, int elapsed) {
        if(isFinishing() || isDestroyed()){
            rtcEngine().leaveChannel();
        }
        mHandler.removeCallbacksAndMessages(null);
        otherJoined = true;

        callController.setHangupMode(true);

        otherJoinedAt = System.currentTimeMillis();
        AgoraEventReporter.reportOtherEnterSuccess(uid, elapsed, from, channel);
        checkMatchedStart();
    }

    /**
     * Removes the remote view for any offline reason. Only a quit or a dropped connection ends the
     * call; any other reason just clears the view.
     */
    @Override
    public void onUserOffline(final int uid, final int reason) {
        if(isFinishing() || isDestroyed()){
            rtcEngine().leaveChannel();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeRemoteVideo(uid);
                if (reason == Constants.USER_OFFLINE_QUIT
                        || reason == Constants.USER_OFFLINE_DROPPED) {
                    // Re-checked on the UI thread because the activity may have started finishing
                    // between the callback and this Runnable.
                    if (isDestroyed() || isFinishing()) {
                        return;
                    }

                    HashMap<String, String> map = new HashMap<>();
                    if (!TextUtils.isEmpty(channel)) {
                        map.put("channel", channel);
                    }
                    map.put("LiveFrom",UserSessionState.currentLabel);
                    EventTracker.getInstance().logEvent("onUserOffline", map);

                    LiveActivity.this.finish();
                }
            }
        });
    }

    /**
     * Engine callback for the first decoded remote frame. It logs analytics, then on the UI thread
     * puts the remote view into the match container for random matches or into the fragment
     * container otherwise.
     */
    @Override
    public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
        if(isFinishing() || isDestroyed()){
            rtcEngine().leaveChannel();
        }
        AgoraEventReporter.reportFirstRemoteVideoDecoded(uid, elapsed,channel,from);
        HashMap<String, String> map = new HashMap<>();
        hadSeenOther = true;
        map.put("STRORAGE_CAMERA_AND_AUDIO", String.valueOf(EasyPermissions.hasPermissions(this, PermissionNames.CAMERA_AND_AUDIO)));
        map.put("LiveFrom", UserSessionState.currentLabel);
        EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(),"Dorvolio_chatting_view", map);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.equals(from, "FromRandomMatch")) {
                    // A container that already has a child means a remote view is shown, so a
                    // repeated decode event does not stack a second view.
                    if (matchLeftParent.getChildCount() > 0) {
                        return;
                    }
                    remoteShown = true;
                    remoteView = createVideoView(uid, false);
                    matchLeftParent.addView(remoteView);
                } else {
                    if (fragmentLayout.getChildCount() > 0) {
                        return;
                    }
                    remoteShown = true;
                    remoteView = createVideoView(uid, false);
                    fragmentLayout.addView(remoteView);
                }
                // The free-call countdown starts only once video from the peer is actually on
                // screen.
                if(freeCallPanel !=null){
                    freeCallPanel.startFreeCountdown();
                }
                callController.hideWaitView();
                matchUi.showMatchedView();
            }
        });
    }

    /**
     * Detaches the remote canvas for uid and empties both containers, so whichever layout held the
     * remote view is cleared.
     */
    public void removeRemoteVideo(int uid) {
        clearVideoCanvas(uid, false);
        if (fragmentLayout != null) {
            fragmentLayout.removeAllViews();
        }
        if (matchLeftParent != null) {
            matchLeftParent.removeAllViews();
        }
    }


    /**
     * Record 0 is the local record. Width and height come from the configured dimensions loaded in
     * initData, not from the stats; only the sent frame rate is measured.
     */
    @Override
    public void onLocalVideoStats(IRtcEngineEventHandler.LocalVideoStats stats) {
        if (!statsManager().isEnabled()) return;

        LocalStatsRecord data = (LocalStatsRecord) statsManager().getRecord(0);
        if (data == null) return;

        data.setWidth(videoDimensions.width);
        data.setHeight(videoDimensions.height);
        data.setFrameRate(stats.sentFrameRate);
    }

    /**
     * Copies session-wide numbers into the local record: kbps bitrates per direction and media
     * type, app and total CPU usage, and packet loss per direction.
     */
    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {
        if (!statsManager().isEnabled()) return;

        LocalStatsRecord data = (LocalStatsRecord) statsManager().getRecord(0);
        if (data == null) return;

        data.setLastMileDelay(stats.lastmileDelay);
        data.setVideoSendBitrate(stats.txVideoKBitRate);
        data.setVideoRecvBitrate(stats.rxVideoKBitRate);
        data.setAudioSendBitrate(stats.txAudioKBitRate);
        data.setAudioRecvBitrate(stats.rxAudioKBitRate);
        data.setCpuApp(stats.cpuAppUsage);
        data.setCpuTotal(stats.cpuTotalUsage);
        data.setSendLoss(stats.txPacketLossRate);
        data.setRecvLoss(stats.rxPacketLossRate);
    }

    /**
     * Looks up the record for the given uid and stores text labels that qualityName produces from
     * the integer quality values.
     */
    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        if (!statsManager().isEnabled()) return;

        NetworkStatsRecord data = statsManager().getRecord(uid);
        if (data == null) return;

        data.setSendQuality(statsManager().qualityName(txQuality));
        data.setRecvQuality(statsManager().qualityName(rxQuality));
    }

    /**
     * Per-peer video numbers go into that peer's record; a uid without a record is ignored.
     */
    @Override
    public void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats) {
        if (!statsManager().isEnabled()) return;

        RemoteStatsRecord data = (RemoteStatsRecord) statsManager().getRecord(stats.uid);
        if (data == null) return;

        data.setWidth(stats.width);
        data.setHeight(stats.height);
        data.setFrameRate(stats.rendererOutputFrameRate);
        data.setVideoDelay(stats.delay);
    }

    /**
     * Per-peer audio numbers; the audio quality integer is converted to a label like the network
     * qualities.
     */
    @Override
    public void onRemoteAudioStats(IRtcEngineEventHandler.RemoteAudioStats stats) {
        if (!statsManager().isEnabled()) return;

        RemoteStatsRecord data = (RemoteStatsRecord) statsManager().getRecord(stats.uid);
        if (data == null) return;

        data.setAudioNetDelay(stats.networkTransportDelay);
        data.setAudioNetJitter(stats.jitterBufferDelay);
        data.setAudioLoss(stats.audioLossRate);
        data.setAudioQuality(statsManager().qualityName(stats.quality));
    }

    /**
     * Sends the exit report (code 2) only after onLinkRequest has stored both channel and uid,
     * i.e. after a join was requested.
     */
    public void reportChannelExit() {
        if (channel != null && uid != null) {
            LiveLinkHelper.reportCallBackEvent(channel, uid, 2);
        }
    }

    /**
     * Called by every exit path: timers, engine callbacks, events and back press. A random match
     * with a known peer is diverted once to the result screen. Otherwise it runs the teardown
     * exactly once: cancel timers, exit reports, stop preview and ringing, release the controller,
     * reset static session state, leave the channel and update the link counter.
     */
    @Override
    public void finish() {
        Logger.logWithTag(TAG, "finish 上");

        // Read before the flag is cleared on the next line, so the card count is queried only when
        // the user was online.
        if (UserSessionState.isOnline) {
            ServiceLocator.getService(DorvolioService.class).queryMatchCardNum();
        }

        UserSessionState.isOnline = false;
        // a random match first opens the result screen, whose callback finishes this activity again
        if (TextUtils.equals(from, "FromRandomMatch") && randomReturnEnabled && !leaveRequested && callController != null
                && callController.getPeerUser() != null) {
            // Example: the first finish() sets randomFinishPending and opens the result screen. A
            // second finish() before the callback returns here. The callback sets
            // randomReturnEnabled false and calls finish(), which skips this branch and reaches
            // the teardown.
            if (randomFinishPending) {
                return;
            }
            randomFinishPending = true;
            // Cancels the pending link with the peer only while a chat server path is still set.
            if (!TextUtils.isEmpty(UserSessionState.chatServerPath) &&  callController.getPeerUser() != null) {
                LiveLinkHelper.cancelLink(callController.getPeerUser().userId, callController.getPeerUser().appId);
            }
            UserInfoBean randomFinishBean = callController.getPeerUser();
            if(randomFinishBean != null){
                ServiceLocator.getService(DorvolioService.class).startGoRandomFinishActivity(randomFinishBean.userId, randomFinishBean.appId, this, finishParams, false, new Callback() {
                    @Override
                    public void onFinished() {
                        randomReturnEnabled = false;
                        if (finishParams != null) {
                            sendGiftSummary();
                        }
                        LiveActivity.this.finish();
                    }
                });
            }
            // The activity stays open until the callback. Clearing channel makes the later
            // teardown send its exit report through matchUi.channel, and clearing the join flags
            // stops checkMatchedStart from firing again meanwhile.
            channel = null;
            mySelfJoined = false;
            otherJoined = false;
            return;
        }

        if (finishing) {
            return;
        }
        finishing = true;
        super.finish();

        Logger.logWithTag(TAG, "finish 下");

        // Cancels any no-answer timer or queued preview, so a timer cannot call finish() again
        // after teardown.
        mHandler.removeCallbacksAndMessages(null);

        statsManager().clear();

        // Exit report code 2. With no joined channel it falls back to the match UI's channel and
        // this user's id; when neither is known, nothing is sent.
        if (channel != null && uid != null) {
            LiveLinkHelper.reportCallBackEvent(channel, uid, 2);
        } else if (matchUi != null && !TextUtils.isEmpty(matchUi.channel)) {
            String uid = String.valueOf(
                    UserStore.getRegister(AppContextHolder.getContext()).userInfo.id);
            LiveLinkHelper.reportCallBackEvent(matchUi.channel, uid, 2);
        }

        rtcEngine().stopPreview();
        CallRingPlayer.getInstance().stopRinging();
        if (callController != null) {
            callController.cancelAllCallbacks();
        }

        if (callController != null) {
            callController.releasePlayer();
        }

        // Robot-style calls keep the broadcaster role; all others stop sending before the channel
        // is left.
        if (!robotStyle) {
            setAudienceRole();
        }

        // Logged only when a call-end time was recorded; it is then reset to 0 so a later screen
        // does not reuse it. Example: opened 45000 ms ago and lastCallEndTime 30000 ms ago gives
        // time "45" and fromGet2008time "30".
        if (UserSessionState.lastCallEndTime != 0L) {
            HashMap<String, String> map = new HashMap<>();
            map.put("time", String.valueOf((System.currentTimeMillis() - UserSessionState.lastCallDuration) / 1000));
            map.put("fromGet2008time", String.valueOf((System.currentTimeMillis() - UserSessionState.lastCallEndTime) / 1000));
            map.put("CAMERA", String.valueOf(EasyPermissions.hasPermissions(AppContextHolder.getContext(), PermissionNames.CAMERA)));
            map.put("AUDIO", String.valueOf(EasyPermissions.hasPermissions(AppContextHolder.getContext(), PermissionNames.AUDIO)));
            map.put("STRORAGE_CAMERA_AND_AUDIO", String.valueOf(EasyPermissions.hasPermissions(AppContextHolder.getContext(), PermissionNames.STORAGE_CAMERA_AND_AUDIO)));
            map.put("mySelfJoinSuccess", String.valueOf(mySelfJoined));
            map.put("otherJoinSuccess", String.valueOf(otherJoined));
            map.put("hadSeeOther", String.valueOf(hadSeenOther));
            map.put("LiveFrom", UserSessionState.currentLabel);

            EventTracker.getInstance().logEvent("Dorvolio_get2008LiveActivityOnDestroy", map);
        }
        UserSessionState.lastCallEndTime = 0L;

        Log.d("RoomListFragment", "finish           1");
        matchUi.destroy();
        Logger.logWithTag("previewState", "LiveActivityonDestroy");

        LiveRoomHelper.getInstance(AppContextHolder.getContext()).release();

        // Robot type markers are static and would otherwise carry over to the next call screen.
        RobotTypes.extendType = null;
        RobotTypes.robotType = null;
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);

        if (freeCallPanel != null) {
            freeCallPanel.onDestroy();
        }
        // Repeats the link cancel for non-random paths; the chat server host and path are cleared
        // right after, so later checks see no pending link.
        if (!TextUtils.isEmpty(UserSessionState.chatServerPath) &&
            callController.getPeerUser() != null) {
            LiveLinkHelper.cancelLink(callController.getPeerUser().userId, callController.getPeerUser().appId);
        }
        UserSessionState.isMatchEnabled = false;
        UserSessionState.chatServerHost = null;
        UserSessionState.chatServerPath = null;

        // The channel is left only after the screen is removed from the activity list and all
        // listeners are released.
        removeActivity(this);
        rtcEngine().leaveChannel();
        // Counts calls in which a peer joined, persisting the count. The guide is hidden once a
        // call lasted over 5 s or the count reaches 3. Example: a third 2-second call raises the
        // count from 2 to 3 and hides it; a first call of 8 s hides it because 8000 > 5000.
        if(otherJoinedAt != 0){
            int linkNumValue = PrefUtils.getInt(AppContextHolder.getContext(), PreferenceKeys.linkNumKey, 0) + 1;
            PrefUtils.putInt(AppContextHolder.getContext(), PreferenceKeys.linkNumKey, linkNumValue);
            if((System.currentTimeMillis() - otherJoinedAt) > 5 * 1000 || linkNumValue >= 3){
                EventBusBaseData eventBusBaseData = new EventBusBaseData();
                eventBusBaseData.KEY = EventBusBaseData.guideviewback_show;
                eventBusBaseData.map = new HashMap<>();
                eventBusBaseData.map.put("state", "GONE");
                EventBus.getDefault().post(eventBusBaseData);
                PrefUtils.putBoolean(AppContextHolder.getContext(),PreferenceKeys.needShowChooseGirlLikeKey, false);
            }
        }
    }

    /**
     * Runs after finish(). If a 2008 link event arrived and the peer is known, the evaluation
     * dialog is shown first and the gold check waits for its dismissal; otherwise the gold check
     * runs at once.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.linkEvent2008Received) {
            if (callController.getPeerUser() != null) {
                ServiceLocator.getService(DorvolioService.class).showAnchorEvaluateDialog(callController.getPeerUser().userId, callController.getPeerUser().appId,
                        callController.getPeerUser().id + "", liveId, callController.getPeerUser().headImg,
                        callController.getPeerUser().nickname, callController.getPeerUser().getAge(), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                dialog.dismiss();
                                // When a link card was used and the gold balance is below the
                                // free-card link price, the diamond dialog opens 500 ms later on
                                // whichever activity is current then, since this one is being
                                // destroyed.
                                if (cardConsumed) {
                                    final long freecardlinkPrice = ServiceLocator.getService(DorvolioService.class).getFreecardlinkPrice();
                                    if(UserStore.getGold() < freecardlinkPrice){
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ServiceLocator.getService(DorvolioService.class).getDiamondDialog(AppActivityManager.getInstance().getCurrentActivity(), null).show();
                                            }
                                        }, 500);
                                    }
                                }
                            }
                        });
            }
        } else {
            if (cardConsumed) {
                final long freecardlinkPrice = ServiceLocator.getService(DorvolioService.class).getFreecardlinkPrice();
                if(UserStore.getGold() < freecardlinkPrice){
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ServiceLocator.getService(DorvolioService.class).getDiamondDialog(AppActivityManager.getInstance().getCurrentActivity(), null).show();
                        }
                    }, 500);
                }
            }
        }
        active = false;
        Logger.logWithTag(TAG, "onDestroy");
        // For VIP users on outgoing calls with fewer than 200 gold, two 10-second follow-ups are
        // scheduled. Both read callController.peerUser and isHangupMode when they run, not now.
        if (UserStore.isVip()) {
            if (TextUtils.equals(from, "FromMySelfCall") || TextUtils.equals(from, "FromLianMai")) {
                if (UserStore.getGold() < 200) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (callController.peerUser != null) {
                                // A self-started call always triggers the follow-up; a FromLianMai
                                // call triggers it only if the peer had joined, which is what set
                                // hangup mode.
                                if (TextUtils.equals(from, "FromMySelfCall")) {
                                    ServiceLocator.getService(DorvolioService.class).robotACallFromStatusAndSelfCall(String.valueOf(callController.peerUser.id));
                                }
                                if (TextUtils.equals(from, "FromLianMai") && callController.isHangupMode) {
                                    ServiceLocator.getService(DorvolioService.class).robotACallFromStatusAndSelfCall(String.valueOf(callController.peerUser.id));
                                }
                            }
                        }
                    }, 10 * 1000);
                }
                if (UserStore.getGold() < 200) {
                    if (callController.peerUser != null) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (callController.isHangupMode) {
                                    ServiceLocator.getService(DorvolioService.class).robotAEvent(String.valueOf(callController.peerUser.id));
                                }
                            }
                        }, 10 * 1000);
                    }
                }
            }
        } else {
            // Non-VIP users get a single follow-up, only for self-started calls and regardless of
            // gold.
            if (TextUtils.equals(from, "FromMySelfCall")) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (callController.peerUser != null) {
                            ServiceLocator.getService(DorvolioService.class).robotACallFromStatusAndSelfCall(String.valueOf(callController.peerUser.id));
                        }
                    }
                }, 10 * 1000);
            }
        }
    }

    // inserts the call duration message into the chat once
    public void sendGiftSummary() {
        if (linkMessageSent) {
            return;
        }
        // Needs the peer vsId and the start time set by markStartTime in onLinkRequest.
        // linkMessageSent is set even when this is skipped, so a later call does not retry.
        if (callController != null && !TextUtils.isEmpty(callController.vsId) && callController.startTime != 0) {
            String formatDuration = TimeFormatter.formatElapsed(callController.startTime);
            String string = String.format(AppContextHolder.getContext().getString(R.string.str_duration),formatDuration);
            ServiceLocator.getService(IRongIMService.class).insertLinkMessage(false, callController.vsId, string);
        }
        linkMessageSent = true;
    }

    /**
     * EventBus delivers these on the main thread. KEY selects the handler: link cancel, card use,
     * link request, rejection, balance changes, exit, gifts, gold refresh and leaving for
     * recommendations. A KEY that matches no branch is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getImLinkMessage(EventBusBaseData eventBusBaseData) {
        if (TextUtils.equals(eventBusBaseData.KEY, EventBusBaseData.message2019)) {
            onPeerLinkCancelled(eventBusBaseData);
        } else if (TextUtils.equals(eventBusBaseData.KEY, EventBusBaseData.message2020)) {
            onLinkCardConsumed(eventBusBaseData);
        } else if (eventBusBaseData.KEY.equals(EventBusBaseData.LINKEVENT2008)) {
            // The flag is set before onLinkRequest, so onDestroy offers the evaluation dialog even
            // when the request itself is ignored.
            linkEvent2008Received = true;
            onLinkRequest(eventBusBaseData);
        } else if (eventBusBaseData.KEY.equals(EventBusBaseData.RejectedForLianM2006)) {
            onLinkRejected(eventBusBaseData);
        } else if (eventBusBaseData.KEY.equals(EventBusBaseData.AccountBalanceInsufficient)) {
            callController.showContentText2();
        } else if (eventBusBaseData.KEY.equals(EventBusBaseData.ExitChannelMessage2005)) {
            onExitChannelMessage(eventBusBaseData);
        } else if (eventBusBaseData.KEY.equals(EventBusBaseData.AccountBalanceChanged)) {
            callController.hideContentText2();
        } else if (eventBusBaseData.KEY.equals(EventBusBaseData.SpecialEffectGift)) {
            // The gift payload is carried in GiftFileInfo fields as mapped below. A missing or
            // non-numeric giftCuont makes parseInt throw, and the empty catch drops the whole gift
            // event.
            try {
                GiftFileInfo giftFileInfo = new GiftFileInfo();
                giftFileInfo.thumbUrl = eventBusBaseData.map.get("sendUserPic");
                giftFileInfo.fileName = eventBusBaseData.map.get("sendUserName");
                giftFileInfo.fileMd5 = eventBusBaseData.map.get("dnickname");
                giftFileInfo.fileType = Integer.parseInt(eventBusBaseData.map.get("giftCuont"));
                giftFileInfo.filePath = eventBusBaseData.map.get("giftId");
                giftFileInfo.fileUrl = eventBusBaseData.map.get("sendUserId");
                giftFileInfo.giftName = eventBusBaseData.map.get("giftName");
                callController.onGiftReceived(giftFileInfo, lianmaiType);
            } catch (Exception e){
            }
        } else if (eventBusBaseData.KEY.equals(EventBusBaseData.getBeanChange)){
            if(callController != null){
                callController.refreshGold();
            }
        } else if (eventBusBaseData.KEY.equals(EventBusBaseData.goRecommend2)){
            // Only DorvolioStyle and random-match screens close on this event; leaveRequested
            // skips the result screen.
            if (from.equals("FromDorvolioStyle") || from.equals("FromRandomMatch")){
                leaveRequested = true;
                finish();
            }
        }
    }

    /**
     * Acts once per screen, and only for the channel this screen joined with the flag string
     * "true". It starts the free countdown and marks a card as consumed for the gold check in
     * onDestroy.
     */
    private void onLinkCardConsumed(EventBusBaseData eventBusBaseData) {
        if (linkCardHandled) {
            return;
        }
        HashMap<String, String> map = eventBusBaseData.map;
        String cname = map.get("cname");
        String linkCardConsumeFlag = map.get("linkCardConsumeFlag");
        if (TextUtils.equals(channel, cname) && TextUtils.equals("true", linkCardConsumeFlag)) {
            linkCardHandled = true;
            callController.startFreeCountdown();
            cardConsumed = true;
        }
    }

    /**
     * Closes the screen when the cancel names the current peer's userId; events for other users
     * are ignored.
     */
    private void onPeerLinkCancelled(EventBusBaseData eventBusBaseData) {
        HashMap<String, String> map = eventBusBaseData.map;
        String linkAppId = map.get("linkAppId");
        String linkUserId = map.get("linkUserId");
        if (callController != null && callController.getPeerUser() != null && TextUtils.equals(linkUserId, callController.getPeerUser().userId)) {
            finish();
        }
    }

    /**
     * Fills a missing channel first from chatServerHost, then from chatServerToken, and stores the
     * result in the field, which later exit reports also use. After analytics, random matches
     * ignore the message; other calls end only when the message's cname equals that channel and no
     * free-call panel exists.
     */
    private void onExitChannelMessage(EventBusBaseData eventBusBaseData){
        if (channel == null) {
            channel = UserSessionState.chatServerHost;
        }
        if (TextUtils.isEmpty(channel)) {
            channel = UserSessionState.chatServerToken;
        }
        String fromMessageChannel = eventBusBaseData.map.get("cname");
        HashMap<String, String> map = new HashMap<>();
        map.put("from", from);
        if (!TextUtils.isEmpty(channel)) {
            map.put("channel", channel);
        }
        map.put("fromMessageChannel", fromMessageChannel);
        map.put("liveId",eventBusBaseData.map.get("liveId"));
        map.put("LiveFrom",UserSessionState.currentLabel);
        EventTracker.getInstance().logEvent("ExitChannelMessage2005",map);

        if(TextUtils.equals(from,"FromRandomMatch")){
            return;
        }

        if (TextUtils.equals(fromMessageChannel, channel) && freeCallPanel == null) {
            callController.onCallEnd();
        }
    }

    /**
     * Analytics are logged only when a call-end time was recorded. The peer and the reason entry
     * are dereferenced directly, so both must be present. Because && binds tighter than ||, the
     * condition means the same peer AND (no free panel OR not in hangup mode). Example: with a
     * free panel in hangup mode the rejection is ignored; without a panel it is handled. Reason
     * "1" sends a reject notice, "2" cancels, and any other value only shows the toast.
     */
    private void onLinkRejected(EventBusBaseData eventBusBaseData){
        if(UserSessionState.lastCallEndTime != 0L){
            HashMap<String, String> map1 = new HashMap<>();
            map1.put("time", String.valueOf((System.currentTimeMillis() - UserSessionState.lastCallDuration) / 1000));
            map1.put("fromGet2008time", String.valueOf((System.currentTimeMillis() - UserSessionState.lastCallEndTime) / 1000));
            map1.put("CAMERA", String.valueOf(EasyPermissions.hasPermissions(AppContextHolder.getContext(), PermissionNames.CAMERA)));
            map1.put("AUDIO", String.valueOf(EasyPermissions.hasPermissions(AppContextHolder.getContext(), PermissionNames.AUDIO)));
            map1.put("STRORAGE_CAMERA_AND_AUDIO", String.valueOf(EasyPermissions.hasPermissions(AppContextHolder.getContext(), PermissionNames.STORAGE_CAMERA_AND_AUDIO)));
            map1.put("mySelfJoinSuccess",String.valueOf(mySelfJoined));
            map1.put("otherJoinSuccess",String.valueOf(otherJoined));
            map1.put("hadSeeOther",String.valueOf(hadSeenOther));
            if(!TextUtils.isEmpty(channel)){
                map1.put("channel",channel);
            }
            map1.put("LiveFrom", UserSessionState.currentLabel);
            EventTracker.getInstance().logEvent("Dorvolio_LiveActivityGetIMRejectedLink", map1);
        }

        String reason = eventBusBaseData.map.get("reason");
        String linkUserId = eventBusBaseData.map.get("linkUserId");
        String cname = eventBusBaseData.map.get("cname");
        String liveId = eventBusBaseData.map.get("liveId");
        AgoraEventReporter.reportRejectedForLianM(reason,cname, liveId);
        if (TextUtils.equals(linkUserId, callController.peerUser.userId) && freeCallPanel == null ||
                TextUtils.equals(linkUserId, callController.peerUser.userId) && !callController.isHangupMode) {
            ToastUtils.show(R.string.str_call_declined);
            if (reason.equals("1")) {
                callController.sendRejectNotice();
            } else if (reason.equals("2")) {
                callController.onCancelCall();
            }
        }
    }

    /**
     * Handles a 2008 link event, the request to join a channel. After the one-shot and parameter
     * checks it joins with the given token and uid, records channel and uid, marks the call start,
     * and for random matches stores the event map and shows the waiting view.
     */
    public void onLinkRequest(EventBusBaseData eventBusBaseData) {
        if (isDestroyed() || isFinishing()) {
            return;
        }

        // The flag is set before the parameters are checked, so only the first link event is
        // acted on until MatchUiHelper.leaveMatchChannel clears it for the next match. An event
        // with an empty token, channel or uid still uses up that attempt.
        if (linkHandled) {
            return;
        }
        linkHandled = true;

        String token = eventBusBaseData.map.get("token");
        String channel = eventBusBaseData.map.get("channel");
        String uid = eventBusBaseData.map.get("uid");
        liveId = eventBusBaseData.map.get("liveId");
        String messageFrom = "FromMessage";
        // Defaults to "FromMessage" when the event does not say where it came from; the value is
        // only used in analytics.
        if (eventBusBaseData.map.containsKey("messagefrom")) {
            messageFrom = eventBusBaseData.map.get("messagefrom");
        }

        AgoraEventReporter.reportGetPushLinkMessage(channel,liveId);

        // Empty token, channel or uid is only reported; linkHandled stays true, so no later event
        // is acted on either.
        if (TextUtils.isEmpty(channel) || TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            AgoraEventReporter.reportEnterLinkParamsError(token, channel, uid, from);
            return;
        }

        // the requested channel differs from the one in this message: drop the call
        if (!TextUtils.isEmpty(UserSessionState.chatServerHost) && !TextUtils.equals(UserSessionState.chatServerHost,channel)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("messagefrom",messageFrom);
            map.put("requestLinkCname",UserSessionState.chatServerHost);
            map.put("nowCname",channel);
            map.put("LiveFrom",UserSessionState.currentLabel);
            EventTracker.getInstance().logEvent("requestLinkCnameAnd2008NotSame",map);

            LiveActivity.this.finish();
            return;
        }


        if (joinRequested) {
            // a repeated link event is only reported, the channel is not joined twice
            HashMap<String, String> map = new HashMap<>();
            map.put("channelNow",channel);
            map.put("messagefrom",messageFrom);
            if (!TextUtils.isEmpty(this.channel)) {
                map.put("hadJoinChannel", this.channel);
            }
            map.put("liveId",liveId);
            map.put("LiveFrom",UserSessionState.currentLabel);
            EventTracker.getInstance().logEvent("Dorvolio_HadJoinChannel",map);
            return;
        }
        joinRequested = true;

        // Clears the no-answer timers and any queued preview once a join is requested.
        mHandler.removeCallbacksAndMessages(null);
        // The channel name is put into the engine config before joinChannel2 is called.
        config().setChannelName(channel);

        // A token already in ActiveTokenMap is only reported; the join still goes ahead with it.
        if (ActiveTokenMap.tokens.containsKey(token)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("userId",uid);
            map.put("token",token);
            map.put("liveId",liveId);
            map.put("messagefrom",messageFrom);
            map.put("LiveFrom",UserSessionState.currentLabel);
            EventTracker.getInstance().logEvent("Dorvolio_LiveActivityToken_Double", map);
        }
        joinChannel2(token, uid);
        HashMap<String, String> map = new HashMap<>();
        map.put("token",token);
        map.put("channel",channel);
        map.put("liveId",liveId);
        map.put("messagefrom", messageFrom);
        map.put("LiveFrom",UserSessionState.currentLabel);
        EventTracker.getInstance().logEvent("JoinChannel",map);


        // Records the token with its uid for the duplicate check above; this.channel and this.uid
        // are set only after the join call.
        ActiveTokenMap.tokens.put(token, uid);
        this.channel = channel;
        this.uid = uid;
        callController.markStartTime();
        // Clears the one-free-chat flag stored in preferences.
        PrefUtils.putBoolean(AppContextHolder.getContext(), PreferenceKeys.hadOneFreeChatKey, false);
        if (TextUtils.equals(from, "FromRandomMatch")) {
            this.randomMatchParams = eventBusBaseData.map;
            this.matchUi.showWaitingView(randomMatchParams);
        }
        callController.setupMatchBottomRight();
        // Clearing these means later link events skip the channel comparison, and finish() no
        // longer cancels the link through the chat server path check.
        UserSessionState.chatServerHost = null;
        UserSessionState.chatServerPath = null;
    }

    /**
     * Only random matches respond to back; for every other entry the press is ignored. The default
     * onBackPressed calls finish(), and leaveRequested makes it skip the result screen.
     */
    @Override
    public void onBackPressed() {
        if (TextUtils.equals(from, "FromRandomMatch")) {
            this.leaveRequested = true;
            super.onBackPressed();
        }
    }

    /**
     * Subscribed on the main thread to PayStatus events; the payload itself is not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payFinish(PayStatus payStatus) {
        // A finished payment closes only DorvolioStyle and random-match calls, skipping the result
        // screen.
        if (from.equals("FromDorvolioStyle") || from.equals("FromRandomMatch")) {
            leaveRequested = true;
            finish();
        }
    }
}
