/*
 * Controls the one-to-one call screen that a LiveActivity hosts. The constructor finds the
 * screen's views and sends their clicks to onClick. For every source except random match,
 * setVideoSource starts a chain: loadUserInfo fetches the peer into peerUser, then
 * requestLinkPrice sets linkPrice. tryShowRealUI waits until both are loaded, then calls
 * setupLiveView, which fills the top bars, picks a video, photo or avatar backdrop and branches on
 * the from value. Random match instead gets its peer through onMatchedFromData. Accept, reject and
 * hang-up handlers post link messages through IRongIMService, call LiveLinkHelper and usually
 * finish the activity. Delayed prompts run on two handlers, and cancelAllCallbacks clears both.
 */
package io.agora.openlive.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dynamicload.framework.context.AppContextHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.ixnoria.live.player.core.PlayerStateListener;
import com.ixnoria.live.player.core.VideoPlayer;
import com.ixnoria.live.player.api.DefaultVideoPlayerFactory;
import com.opensource.svgaplayer.SVGAImageView;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.service.gift.GiftFileInfo;
import com.belrivex.service.gift.IGiftService;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.pay.PayFromSource;
import com.belrivex.service.rongim.IRongIMService;
import com.belrivex.service.rongim.RobotTypes;
import com.belrivex.service.dorvolio.Callback;
import com.belrivex.service.dorvolio.DorvolioService;
import com.belrivex.dorvolio.common.AppActivityManager;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.svga.SvgaLoader;
import com.belrivex.dorvolio.common.util.ImageLoader;
import com.belrivex.dorvolio.common.util.LevelIconHelper;
import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.dorvolio.common.user.AppConfig;
import com.belrivex.dorvolio.common.user.UserBaseAo;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserInfoCache;
import com.belrivex.dorvolio.common.user.UserLevelBean;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.widget.CamdyImageView;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioEditAo;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioGoddessDetail;
import com.belrivex.dorvolio.dorvolio.network.data.VsUserAo;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import org.greenrobot.eventbus.EventBus;

import com.telritix.metu.R;
import io.agora.openlive.api.ApiClient;
import io.agora.openlive.data.LinkPriceBean;
import io.agora.openlive.data.LinkRequestAo;
import com.belrivex.dorvolio.dorvolio.network.data.QueryLevelAo;
import io.agora.openlive.dialog.DeleteDialog;
import io.agora.openlive.dialog.PriceDialog;
import io.agora.openlive.helper.CallRingPlayer;
import io.agora.openlive.helper.LinkListener;
import io.agora.openlive.helper.LiveLinkHelper;
import io.agora.openlive.ui.BeautyPopupWindow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 一对一视频通话界面的控制：接听/挂断按钮、预览画面、礼物及计费提示
 */
public class CallController implements View.OnClickListener {

    private static final String TEST_VIDEO_URL = "http://video.example/test/mm.mp4";

    private LiveActivity activity;

    /**
     * Peer identifier used as the conversation target for IRongIMService link messages and as the
     * anchorid in analytics; onMatchedFromData overwrites it with the map's otherUid.
     */
    public String vsId;
    /**
     * Text sent to the peer's conversation three seconds after endConversation opens it; it stays
     * null unless setRobotText is called first.
     */
    public String robotText;
    /**
     * Entry source that selects almost every branch; the values compared are FromRandomMatch,
     * FromMySelfCall, FromRobotCall, FromRandomFinishActivity, FromLianMai and FromDorvolioStyle,
     * and any other value takes only the default paths.
     */
    private String from = "";

    /**
     * Per-minute call price shown as "<price> /min"; it is null until requestLinkPrice finishes,
     * and non-VIP users get a locally built value of 300 instead of a server value.
     */
    public LinkPriceBean linkPrice;

    /**
     * When true, the centre cut button only logs a hang-up and finishes, without inserting a
     * cancel message or cancelling the link.
     */
    public boolean isHangupMode = false;
    /**
     * Set by markStartTime; reportCallDuration subtracts it from the current time, so it must be
     * set before onCallEnd or the duration is measured from zero.
     */
    public long startTime = 0;

    public boolean env = UserSessionState.isOnline;

    /**
     * The two load flags together gate tryShowRealUI, so the real UI is built only after both the
     * peer info and the price have arrived, in whatever order that happens.
     */
    private boolean isUserInfoLoaded = false;
    private boolean isPriceLoaded = false;


    private View parentView;

    private View cutView;
    private View cutCenterView;
    private View cutCenterBottomView;

    private TextView contentText;
    private TextView contentText1;
    private TextView contentText2;

    private View reportView;

    private FrameLayout matchRightParent;

    private RelativeLayout robotPreviewParent;

    public ImageView avatarView;

    /**
     * Created lazily by startPlayer; it is set back to null by releasePlayer, including after a
     * playback error, so the next startPlayer builds a fresh player.
     */
    private VideoPlayer mVideoPlayer;
    private String videoUrl;
    /**
     * Last URL given to startPlayer, kept so onFinish can prepare the same clip again and loop it.
     */
    private String playUrl;
    private String photoUrl;
    /**
     * Message id set through setPrivateMsgId; on reject it is marked read, and on a robot-video
     * accept it is forwarded to LiveBActivity.
     */
    private String msgId;

    public SimpleDraweeView liveWaitCamera;
    public CamdyImageView bgView;
    /**
     * Only when this is true does rejectIfNeeded notify the peer through
     * LiveLinkHelper.notifyRobotUser.
     */
    private boolean rejectNotify;

    public UserInfoBean peerUser;
    private boolean isRobotVideo;

    private RelativeLayout videoParent;
    private FrameLayout matchLeftParent;

    /**
     * Stays false unless setupLianMai sets it; reportVideoCallSuccess picks its "from" label and
     * anchorid from it.
     */
    boolean isUserSide;

    SVGAImageView acceptView;


    /**
     * Main-looper handler used only for the delayed robot text in endConversation;
     * cancelAllCallbacks does not clear it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Records when playback started, written in the player's onStart callback.
     */
    private long connectedMillis;

    /**
     * Makes endConversation act once: after the first run with a peer, later calls return before
     * inserting messages or finishing.
     */
    boolean isConversationStarted = false;
    /**
     * Bound to the looper of the thread that builds the controller; it carries the 2 s and 3 s
     * prompt and price-dialog posts, and cancelAllCallbacks clears it.
     */
    Handler handler = new Handler();

    /**
     * Set by onMatchedFromData; while true, updateButtons does nothing, so the hang-up layout
     * chosen for a matched preview is not overwritten.
     */
    private boolean isMatchedPreview = false;

    /**
     * The signed-in user's info, fetched once when the controller is created; the VIP, anchor and
     * gold checks throughout use this object.
     */
    UserInfoBean mySelfUserInfo = UserStore.getRegister(AppContextHolder.getContext()).userInfo;

    /**
     * Must run after the activity's content view is set, because every view here is found by id;
     * the from value and rejectNotify fixed here steer the rest of the flow.
     */
    public CallController(LiveActivity activity, String vsId, String from, boolean rejectNotify) {
        this.activity = activity;
        this.vsId = vsId;
        this.from = from;
        this.rejectNotify = rejectNotify;

        avatarView = activity.findViewById(R.id.iv_avatar);
        robotPreviewParent = activity.findViewById(R.id.rel_robot_preview_parent);

        matchRightParent = activity.findViewById(R.id.match_right_parent);

        parentView = activity.findViewById(R.id.parent);
        cutCenterView = activity.findViewById(R.id.live_onetoone_lianmai_cut_center);
        cutCenterBottomView = activity.findViewById(R.id.live_onetoone_lianmai_cut_center_bottom);

        acceptView = activity.findViewById(R.id.live_onetoone_lianmai_accept);

        // Loads the animated accept-button graphic by asset name into the accept view before the
        // view is shown.
        SvgaLoader.loadSvgaFromUrlString(AppContextHolder.getContext(), "iv_call_svga.svga", acceptView);

        cutView = activity.findViewById(R.id.live_onetoone_lianmai_cut);
        bgView = activity.findViewById(R.id.iv_bg);
        videoParent = activity.findViewById(R.id.video_parent);
        matchLeftParent = activity.findViewById(R.id.match_left_parent);
        reportView = activity.findViewById(R.id.iv_report);
        contentText = activity.findViewById(R.id.tv_content);
        contentText1 = activity.findViewById(R.id.tv_content1);
        contentText2 = activity.findViewById(R.id.tv_content2);

        // On API 24+ the two-argument Html.fromHtml with legacy mode is used, and older devices
        // fall back to the single-argument form; both render the not-enough-beans string as styled
        // text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentText2.setText(Html.fromHtml(AppContextHolder.getContext().getString(R.string.str_bean_not_enough),Html.FROM_HTML_MODE_LEGACY));
        } else {
            contentText2.setText(Html.fromHtml(AppContextHolder.getContext().getString(R.string.str_bean_not_enough)));
        }

        // Listeners are attached last, so every view field they use is already assigned.
        onClickListener();
    }

    /**
     * Routes all six tappable views to this controller's onClick, which tells them apart by
     * identity.
     */
    private void onClickListener() {
        cutCenterView.setOnClickListener(this);
        cutCenterBottomView.setOnClickListener(this);
        acceptView.setOnClickListener(this);
        cutView.setOnClickListener(this);
        reportView.setOnClickListener(this);
        contentText2.setOnClickListener(this);
    }

    /**
     * Stores the backdrop sources and logs the open event. For random match it stops there,
     * because the peer arrives later through onMatchedFromData; for every other source it starts
     * the load chain.
     */
    public void setVideoSource(String videoUrl, String photoUrl, boolean isRobotVideo) {
        this.videoUrl = videoUrl;
        this.photoUrl = photoUrl;
        this.isRobotVideo = isRobotVideo;
        HashMap<String, String> map = new HashMap<>();
        map.put("LiveFrom", UserSessionState.currentLabel);
        EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "openLiveActivity", map);
        // reportFreeVideoStatus runs first, but its tryShowRealUI call does nothing until both
        // load flags are set, so the real trigger is loadUserInfo's callback chain.
        if (!TextUtils.equals(from, "FromRandomMatch")) {
            reportFreeVideoStatus();
            loadUserInfo();
        }
    }

    /**
     * Requires peerUser to be non-null; showTopInfo guarantees this. Anchors are queried with
     * AnchorOrUser 1 and others with 0, and on success the grade is stored on peerUser and shown
     * as a level icon.
     */
    public void loadUserLevel() {
        QueryLevelAo ao = new QueryLevelAo();
        if (peerUser.isAnchor()) {
            ao.AnchorOrUser = 1;
        } else {
            ao.AnchorOrUser = 0;
        }
        ao.targetUserId = peerUser.userId;
        ao.targetAppId = peerUser.appId;

        ApiClient.queryLevel(ao, new RetrofitCallback<UserLevelBean>() {
            @Override
            public void onSuccess(UserLevelBean response) {
                peerUser.level = response.grade;
                ImageView levelIconView = activity.findViewById(R.id.iv_user_level);
                levelIconView.setVisibility(View.VISIBLE);
                LevelIconHelper.setLevelIcon(response.grade,levelIconView);
            }
        });
    }

    public void showBottomBar() {
        activity.findViewById(R.id.parent_normalbottom).setVisibility(View.VISIBLE);
    }

    public void hideBottomBar() {
        activity.findViewById(R.id.parent_normalbottom).setVisibility(View.GONE);
    }

    /**
     * Logs the lookup with its source and peer, then tries to build the UI; unless both loads have
     * already finished, tryShowRealUI returns without effect.
     */
    private void reportFreeVideoStatus() {
        UserBaseAo ao = new UserBaseAo();
        UserInfoBean myInfo = UserStore.getRegister(AppContextHolder.getContext()).userInfo;
        ao.userId = myInfo.userId;
        HashMap<String, String> map1 = new HashMap<>();
        map1.put("from", from);
        map1.put("vsId", vsId);
        map1.put("LiveFrom", UserSessionState.currentLabel);
        EventTracker.getInstance().logEvent("LiveActivity_getUserFreeVideoStatus", map1);
        tryShowRealUI();
    }

    /**
     * Runs after loadUserInfo has set peerUser, and returns silently if it has not. VIP users
     * fetch the price from the server; others get it set locally.
     */
    private void requestLinkPrice() {
        if (peerUser == null) {
            return;
        }
        LinkRequestAo ao = new LinkRequestAo();
        ao.appId = peerUser.appId;
        ao.userId = peerUser.userId;
        HashMap<String, String> map = new HashMap<>();
        map.put("from", from);
        map.put("vsId", vsId);
        map.put("LiveFrom", UserSessionState.currentLabel);
        EventTracker.getInstance().logEvent("LiveActivity_getLinkPrice", map);
        // Non-VIP users skip the request: a fixed price of 300 is set, the success event is logged
        // and the UI is attempted at once, so the screen builds without waiting on the network.
        if (!UserStore.isVip()) {
            LinkPriceBean price = new LinkPriceBean();
            price.price = 300;
            linkPrice = price;
            isPriceLoaded = true;
            HashMap<String, String> map1 = new HashMap<>();
            map1.put("from", from);
            map1.put("vsId", vsId);
            map1.put("LiveFrom", UserSessionState.currentLabel);
            EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "LiveActivityGetLinkPriceSuccess", map1);
            tryShowRealUI();
            return;
        }
        ApiClient.getLinkPrice(ao, new RetrofitCallback<LinkPriceBean>() {
            @Override
            public void onSuccess(final LinkPriceBean response) {
                // A late response for a closing activity is dropped, leaving isPriceLoaded false,
                // so tryShowRealUI never builds views on a dying screen.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                linkPrice = response;
                isPriceLoaded = true;
                HashMap<String, String> map1 = new HashMap<>();
                map1.put("from", from);
                map1.put("vsId", vsId);
                map1.put("LiveFrom", UserSessionState.currentLabel);
                EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "LiveActivityGetLinkPriceSuccess", map1);
                tryShowRealUI();
            }
        });
    }

    /**
     * Succeeds only once both flags are true, which in practice happens inside requestLinkPrice's
     * completion, after loadUserInfo has already set isUserInfoLoaded. It then sets the buttons,
     * builds the live view and shows the price bar.
     */
    private void tryShowRealUI() {
        if (isPriceLoaded && isUserInfoLoaded) {
            updateButtons();
            HashMap<String, String> map = new HashMap<>();
            map.put("from", from);
            map.put("vsId", vsId);
            map.put("LiveFrom", UserSessionState.currentLabel);
            EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "LiveActivityshowRealUI", map);

            // A self-initiated call shows the peer's private video and photo instead of the URLs
            // passed to setVideoSource.
            if (from.equals("FromMySelfCall")) {
                setupLiveView(peerUser, peerUser.privateVideoUrl, peerUser.privatePhotoUrl);
            } else {
                setupLiveView(peerUser, videoUrl, photoUrl);
            }
            // The per-minute price bar is shown only to VIP users. For example, a VIP user with a
            // price of 300 sees "300 /min", and a non-VIP user has the bar hidden, although its
            // text is still set.
            if (linkPrice != null) {
                if (!UserStore.isVip()) {
                    activity.findViewById(R.id.parent_match_top_price).setVisibility(View.GONE);
                } else {
                    activity.findViewById(R.id.parent_match_top_price).setVisibility(View.VISIBLE);
                }

                ((TextView)activity.findViewById(R.id.tv_price_match)).setText(linkPrice.price +" /min");
            } else {
                activity.findViewById(R.id.parent_match_top_price).setVisibility(View.GONE);
            }
            // Logs the robot-call view event for robot sources and refreshes the buttons again,
            // which leaves the same visibility as the earlier updateButtons call.
            reportRobotCallView();
        }
    }

    /**
     * Logs the view event only for robot-call and random-finish sources; the nickname is added
     * only when it is non-empty.
     */
    private void reportRobotCallView() {
        if ("FromRobotCall".equals(from) || from.equals("FromRandomFinishActivity")) {
            HashMap<String, String> map = new HashMap<>();
            map.put("anchorid", vsId);
            if (peerUser != null && !TextUtils.isEmpty(peerUser.nickname)) {
                map.put("anchorname", peerUser.nickname);
            }
            map.put("LiveFrom", UserSessionState.currentLabel);
            EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_robot_videocall_view", map);
        }
        updateButtons();
    }

    /**
     * First network step of the load chain. On success it caches the user, records the peer,
     * registers the peer's name and avatar with IRongIMService, requests the price and sets the
     * pay-source fields.
     */
    private void loadUserInfo() {
        final VsUserAo ao = new VsUserAo();
        ao.vsId = vsId;
        HashMap<String, String> map = new HashMap<>();
        map.put("from", from);
        map.put("vsId", vsId);
        map.put("LiveFrom", UserSessionState.currentLabel);
        EventTracker.getInstance().logEvent("LiveActivity_getUserInfoByVsId", map);
        ApiClient.getUserInfo(ao, new RetrofitCallback<UserInfoBean>() {
            @Override
            public void onSuccess(final UserInfoBean response) {
                // The response is cached before the liveness check, so the cache is filled even
                // when the activity has already closed.
                UserInfoCache.put(String.valueOf(response.id), response);
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
                isUserInfoLoaded = true;
                HashMap<String, String> map1 = new HashMap<>();
                map1.put("from", from);
                map1.put("vsId", vsId);
                map1.put("LiveFrom", UserSessionState.currentLabel);
                EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "LiveActivityGetUserInfoByVsIdSuccess", map1);

                peerUser = response;
                ServiceLocator.getService(IRongIMService.class).setUserInfoProvider(vsId, peerUser.nickname, peerUser.headImg);
                // The price request needs peerUser's appId and userId, so it must come after
                // peerUser is assigned on the line above.
                requestLinkPrice();
                PayFromSource.robotUid = String.valueOf(response.id);
                PayFromSource.robotNickName = response.nickname;
            }
        });
    }

    /**
     * Requires peerUser to be non-null; it fills the flag, country code and city on both the live
     * top bar and the match top bar from one detail request.
     */
    private void loadCountryFlag() {
        DorvolioEditAo ao = new DorvolioEditAo();
        ao.userId = peerUser.userId;
        ao.appId = peerUser.appId;
        ao.consumerAppId = AppConfig.getAppId();
        ao.consumerUserId = UserStore.getRegister(AppContextHolder.getContext()).userInfo.userId;
        ao.token = UserStore.getRegister(AppContextHolder.getContext()).token;
        ApiClient.getGoddessDetail(ao, new RetrofitCallback<DorvolioGoddessDetail>() {
            @Override
            public void onSuccess(DorvolioGoddessDetail response) {
                ImageView flag = activity.findViewById(R.id.iv_live_flag_Url);
                ImageLoader.loadImage(flag, response.flagUrl);
                ((TextView) activity.findViewById(R.id.tv_countryCode)).setText(response.countryCode);
                ((TextView) activity.findViewById(R.id.tv_live_city_name)).setText(response.city);

                ImageView flagMatch = activity.findViewById(R.id.iv_match_flag_Url);
                ImageLoader.loadImage(flagMatch, response.flagUrl);
                ((TextView) activity.findViewById(R.id.tv_match_countryCode)).setText(response.countryCode);
                ((TextView) activity.findViewById(R.id.tv_match_city_name)).setText(response.city);

                // With no flag URL, both flag images are hidden so no empty image placeholder
                // shows; the text fields are set either way.
                if (TextUtils.isEmpty(response.flagUrl)) {
                    flag.setVisibility(View.GONE);
                    flagMatch.setVisibility(View.GONE);
                } else {
                    flag.setVisibility(View.VISIBLE);
                    flagMatch.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Shows the top info, then picks a backdrop with this priority: the playing video, then a
     * blurred photo, then a blurred avatar. It then runs the per-source setup, the match view and
     * the report button.
     */
    private void setupLiveView(UserInfoBean peerUser, String videoUrl, String photoUrl) {
        showTopInfo();
        // These sources never autoplay a video: the local videoUrl is blanked, so the backdrop
        // falls through to the photo or avatar. The field this.videoUrl is left intact for
        // analytics and for the accept flow.
        if (from.equals("FromMySelfCall") ||
                from.equals("FromDorvolioStyle") ||
                isRobotVideo ||
                from.equals("FromRandomFinishActivity")) {
            videoUrl = "";
        }
        // Robot videos log the stored field URL, or a placeholder text when it is empty, because
        // the local copy has just been blanked above.
        if (isRobotVideo) {
            HashMap<String, String> map = new HashMap<>();
            if (!TextUtils.isEmpty(this.videoUrl)) {
                map.put("videoUrl", this.videoUrl);
            } else {
                map.put("videoUrl", "video url null");
            }
            map.put("robotId", String.valueOf(peerUser.id));
            map.put("robotName", peerUser.nickname);
            map.put("LiveFrom", UserSessionState.currentLabel);
            EventTracker.getInstance().logEvent("Dorvolio_GetRobotZ", map);
        }
        // The video wins when it is present; otherwise the photo, or failing that
        // peerUser.headImg, is blurred onto both iv_z_bg and the wait backdrop with the same
        // radius arguments.
        if (!TextUtils.isEmpty(videoUrl)) {
            startPlayer(videoUrl, false);
        } else if (!TextUtils.isEmpty(photoUrl)) {
            CamdyImageView zBg = activity.findViewById(R.id.iv_z_bg);
            activity.findViewById(R.id.iv_z_bg_black).setVisibility(View.VISIBLE);
            zBg.setVisibility(View.VISIBLE);
            ImageLoader.loadBlurredImageWithRadius(photoUrl, zBg, 3, 10);

            CamdyImageView bgView = activity.findViewById(R.id.iv_live_wait_bg);
            ImageLoader.loadBlurredImageWithRadius(photoUrl, bgView, 3, 10);
        } else {
            CamdyImageView zBg = activity.findViewById(R.id.iv_z_bg);
            activity.findViewById(R.id.iv_z_bg_black).setVisibility(View.VISIBLE);

            zBg.setVisibility(View.VISIBLE);
            ImageLoader.loadBlurredImageWithRadius(peerUser.headImg, zBg, 3, 10);

            CamdyImageView bgView = activity.findViewById(R.id.iv_live_wait_bg);
            ImageLoader.loadBlurredImageWithRadius(this.peerUser.headImg, bgView, 3, 10);
        }
        // If handleMySelfCall returns true, there is no self info, and this returns early,
        // skipping the match view and the match report listener.
        if (from.equals("FromMySelfCall")) {
            if (handleMySelfCall()) return;
        } else if (from.equals("FromRobotCall") || from.equals("FromRandomFinishActivity")) {
            showRobotPayInfo();
        } else if (from.equals("FromLianMai")) {
            setupLianMai();
        } else if (from.equals("FromRandomMatch")) {
            PayFromSource.payFrom = "Form_MatchPreview";
            PayFromSource.robotUid = String.valueOf(this.peerUser.id);
            PayFromSource.robotNickName = this.peerUser.nickname;
        }

        // Runs for every source; it shows the match panel only for FromDorvolioStyle and hides it
        // otherwise.
        setupMatchView();

        // Re-reads the field peerUser at click time rather than the parameter, so the report goes
        // to whichever peer is current then.
        activity.findViewById(R.id.match_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CallController.this.peerUser != null) {
                    ServiceLocator.getService(DorvolioService.class).goReportActivity(CallController.this.peerUser.id + "", CallController.this.peerUser.userId);
                }
            }
        });
    }

    /**
     * Shows the prompt line and points the pay-source fields at the current peer, so a purchase
     * started from this call is tied to it.
     */
    private void showRobotPayInfo() {
        contentText1.setVisibility(View.VISIBLE);
        PayFromSource.payFrom = UserSessionState.currentLabel;
        PayFromSource.robotUid = String.valueOf(peerUser.id);
        PayFromSource.robotNickName = peerUser.nickname;
    }

    /**
     * Returns true only when the self info is missing, which tells setupLiveView to stop.
     * Non-anchors who are offline get the pay countdown; qualifying VIPs join the channel right
     * away.
     */
    private boolean handleMySelfCall() {
        PayFromSource.payFrom = UserSessionState.currentLabel;
        PayFromSource.robotUid = String.valueOf(peerUser.id);
        PayFromSource.robotNickName = peerUser.nickname;
        if (mySelfUserInfo == null) {
            return true;
        }
        if (!mySelfUserInfo.isAnchor() && !env) {
            startPayCountdown(vsId);
        }
        // Java groups && before ||, so this reads as (VIP and price known and gold >= price) or
        // (VIP and online now). For example, a VIP with 250 gold against a price of 300 joins only
        // if UserSessionState.isOnline is true.
        if (mySelfUserInfo.isVip() && linkPrice != null && mySelfUserInfo.gold >= linkPrice.price || mySelfUserInfo.isVip() && UserSessionState.isOnline) {
            joinLiveChannel();
        }
        return false;
    }

    /**
     * 加载匹配界面
     */
    private void setupMatchView() {
        // Applies only to FromDorvolioStyle: it shows the matched panel with both avatars and the
        // peer's name, hides all three prompt lines and logs the matched-view event.
        View parent = activity.findViewById(R.id.matchParent);
        if (from.equals("FromDorvolioStyle")) {
            PayFromSource.payFrom = UserSessionState.currentLabel;
            PayFromSource.robotUid = String.valueOf(peerUser.id);
            PayFromSource.robotNickName = peerUser.nickname;
            parent.setVisibility(View.VISIBLE);

            SimpleDraweeView simpleView = activity.findViewById(R.id.simpleView);
            ImageLoader.setResourceImageAutoPlay(R.mipmap.match_heart, simpleView);

            ImageView iv_Left = activity.findViewById(R.id.iv_left);
            if (!TextUtils.isEmpty(peerUser.headImg)) {
                ImageLoader.loadImage(iv_Left, peerUser.headImg);
            }

            ImageView iv_Right = activity.findViewById(R.id.iv_right);
            ImageLoader.loadImage(iv_Right, mySelfUserInfo.headImg);

            ((TextView) activity.findViewById(R.id.tv_match_content)).setText(AppContextHolder.getContext().getString(R.string.str_match_content, peerUser.nickname));
            ((TextView) activity.findViewById(R.id.tv_match_content_bottom)).setText(AppContextHolder.getContext().getString(R.string.str_match_content_bottom, peerUser.nickname));

            contentText1.setVisibility(View.GONE);
            contentText.setVisibility(View.GONE);
            contentText2.setVisibility(View.GONE);

            // The event is sent each time this panel is set up, with the peer fields added only
            // when a peer exists.
            reportMatchedView();
        } else {
            parent.setVisibility(View.GONE);
        }
    }

    /**
     * Needs peerUser and mySelfUserInfo to be non-null. Non-anchors see a prompt line: the plain
     * prompt when they cannot pay, or the per-minute cost text when they are VIP with enough gold.
     */
    public void setupLianMai() {
        PayFromSource.payFrom = UserSessionState.currentLabel;
        PayFromSource.robotUid = String.valueOf(peerUser.id);
        PayFromSource.robotNickName = peerUser.nickname;
        HashMap<String, String> map1 = new HashMap<>();
        map1.put("anchorid", String.valueOf(peerUser.id));
        map1.put("anchorname", String.valueOf(peerUser.nickname));
        map1.put("LiveFrom", UserSessionState.currentLabel);
        EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_OpenLiveActivityFromLianMai", map1);
        if (!mySelfUserInfo.isAnchor()) {
            // Any one of these shows the unmodified prompt: not VIP, price unknown, or gold below
            // the price. For example, 500 gold against a price of 300 as a VIP reaches the cost
            // branch instead.
            if (!mySelfUserInfo.isVip() || linkPrice == null || mySelfUserInfo.gold < linkPrice.price) {
                contentText1.setVisibility(View.VISIBLE);
            } else {
                if (linkPrice != null) {
                    contentText1.setVisibility(View.VISIBLE);
                    contentText1.setText(AppContextHolder.getContext().getString(
                            R.string.str_call_cost, String.valueOf(linkPrice.price)));
                }
            }
        }
        // Anchors are marked as not on the user side; this flag later decides the labels in
        // reportVideoCallSuccess.
        if (mySelfUserInfo.isAnchor()) {
            isUserSide = false;
        } else {
            isUserSide = true;
        }
    }

    private void reportMatchedView() {
        HashMap<String, String> map = new HashMap<>();
        if (peerUser != null) {
            map.put("anchorid", String.valueOf(peerUser.id));
            map.put("anchorname", String.valueOf(peerUser.nickname));
        }
        map.put("LiveFrom", UserSessionState.currentLabel);
        EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_matched_view", map);
    }

    /**
     * Set by playVideo; while it is non-null, onStart calls it back and onFinish stops looping the
     * clip.
     */
    StartListener startListener;

    /**
     * Plays a clip with a start callback; because the listener is set, the clip is not restarted
     * when it finishes.
     */
    public void playVideo(final String url, boolean playVoice, StartListener startListener) {
        this.startListener = startListener;
        startPlayer(url, playVoice);
    }

    public interface StartListener {
        void start();
    }

    /**
     * Records the URL for looping, reuses the player if one exists (updating only its voice
     * setting) and attaches its render view. Random match puts it in the left match pane; every
     * other source uses the main video container.
     */
    public void startPlayer(final String url, boolean playVoice) {
        playUrl = url;
        if (mVideoPlayer == null) {
            initPlayer(playVoice);
        } else {
            mVideoPlayer.setNeedVoice(playVoice);
        }
        View renderView = mVideoPlayer.getRenderView(activity);
        if (TextUtils.equals(from, "FromRandomMatch")) {
            matchLeftParent.addView(renderView);
        } else {
            videoParent.addView(renderView);
        }
        mVideoPlayer.prepare(url);
    }

    public VideoPlayer getVideoPlayer() {
        return mVideoPlayer;
    }

    /**
     * Builds the player through the default factory and registers the state listener. Only
     * onStart, onError and onFinish do any work.
     */
    private void initPlayer(boolean needVoice) {
        mVideoPlayer = new DefaultVideoPlayerFactory().create(0, 0);
        mVideoPlayer.init(activity, needVoice);
        mVideoPlayer.registerStateListener(new PlayerStateListener() {
            @Override
            public void onReady() {
            }

            @Override
            public void onStart() {
                // Stamps the playback start and fires the optional start callback registered by
                // playVideo.
                connectedMillis = System.currentTimeMillis();
                if (startListener != null) {
                    startListener.start();
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Any playback error tears the player down and nulls it, so no looping or retry
                // happens until startPlayer is called again.
                releasePlayer();
            }

            @Override
            public void onBuffering() {
            }

            @Override
            public void onFinish() {
                // 没有监听者时循环播放
                if (startListener == null) {
                    // With no start listener the clip loops by preparing the remembered URL again
                    // when it ends.
                    mVideoPlayer.prepare(playUrl);
                }
            }

            @Override
            public void onLoaded() {
            }
        });
    }

    /**
     * Safe to call repeatedly: after the first call the field is null and later calls do nothing.
     */
    public void releasePlayer() {
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
    }

    /**
     * A self-initiated call shows only the centre hang-up button; every other source shows accept
     * and reject. This is skipped entirely in matched-preview mode.
     */
    public void updateButtons() {
        if (isMatchedPreview) {
            return;
        }

        if (from.equals("FromMySelfCall")) {
            acceptView.setVisibility(View.GONE);
            cutView.setVisibility(View.GONE);
            cutCenterView.setVisibility(View.VISIBLE);
        } else {
            acceptView.setVisibility(View.VISIBLE);
            cutView.setVisibility(View.VISIBLE);
            cutCenterView.setVisibility(View.GONE);
        }
    }

    /**
     * Any tap before the peer is loaded closes the screen. Rapid repeat taps are dropped by
     * ClickUtils, and the view is then matched by identity to its handler.
     */
    @Override
    public void onClick(View v) {
        if (peerUser == null) {
            activity.finish();
            return;
        }
        // Prevents a double tap from, for example, sending two reject messages or opening two
        // purchase screens.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        if (v.equals(cutCenterView)) {
            onCutCenterClick();
        } else if (v.equals(cutCenterBottomView)) {
            // The bottom hang-up asks for confirmation first, and runs the same handler as the
            // centre button only when the user confirms.
            final DeleteDialog dialog = new DeleteDialog(activity);
            dialog.show();
            dialog.setConfirmListener(new DeleteDialog.DeleteConfirmListener() {
                @Override
                public void onClick() {
                    onCutCenterClick();
                }
            });
        } else if (v.equals(cutView)) {
            onRejectClick();
        } else if (v.equals(acceptView)) {
            onAcceptClick();
        } else if (v.equals(reportView)) {
            if (peerUser != null) {
                ServiceLocator.getService(DorvolioService.class).goReportActivity(peerUser.id + "", peerUser.userId);
            }
        } else if (v.equals(contentText2)) {
            openPurchase();
        }

    }

    /**
     * Opens the purchase screen for this peer, passing the fixed source code 11 unchanged to the
     * purchase service.
     */
    private void openPurchase() {
        if (peerUser != null) {
            ServiceLocator.getService(DorvolioService.class).startPurchaseActivity(
                    activity, peerUser.userId, 11);
        }
    }

    /**
     * Acts only for robot, random-finish, lian-mai and DorvolioStyle sources; for any other from
     * value the tap does nothing. Each handled path records the rejection in the peer's
     * conversation before leaving.
     */
    private void onRejectClick() {
        if (peerUser == null) {
            activity.finish();
            return;
        }

        if (from.equals("FromRobotCall") || from.equals("FromRandomFinishActivity")) {
            rejectIfNeeded();

            sendLinkMessage(false, AppContextHolder.getContext().getString(R.string.dorvolio_rejected));
            HashMap<String, String> map = new HashMap<>();
            map.put("anchorid", this.vsId);
            if (peerUser != null) {
                map.put("anchorname", peerUser.nickname);
            }
            map.put("LiveFrom", UserSessionState.currentLabel);
            EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_robot_videocall_decline_click", map);

            // The private message is marked read only when msgId is non-empty and the peer has a
            // userId.
            if (msgId != null && peerUser != null && peerUser.userId != null
                    && !TextUtils.isEmpty(msgId)) {
                ServiceLocator.getService(IRongIMService.class).userReadAngleMessage(msgId, peerUser.userId);
            }
            // Random-finish rejects compare today's date, formatted as yyyy-MM-dd in the default
            // time zone, with the stored one. The first reject of a day stores the date and posts
            // goIMList without finishing; later rejects the same day just finish.
            if (from.equals("FromRandomFinishActivity")) {
                // 每天第一次拒绝时跳转到消息列表
                String value = PrefUtils.getString(AppContextHolder.getContext(), PreferenceKeys.everyDayGoIMListKey, "");
                Date date = new Date(System.currentTimeMillis());
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String format = dateFormat.format(date);
                if (!TextUtils.equals(value, format)) {
                    PrefUtils.putString(AppContextHolder.getContext(), PreferenceKeys.everyDayGoIMListKey, format);
                    EventBusBaseData data = new EventBusBaseData();
                    data.KEY = EventBusBaseData.goIMList;
                    EventBus.getDefault().post(data);
                } else {
                    activity.finish();
                }
            } else {
                activity.finish();
            }
        } else if (from.equals("FromLianMai") || from.equals("FromDorvolioStyle")) {
            // The link is refused with the reason "click" before the rejection message is
            // inserted, so the peer side learns of the refusal first.
            LiveLinkHelper.refuseLink(peerUser.userId, peerUser.appId, "click");
            ServiceLocator.getService(IRongIMService.class).insertLinkMessage(false, vsId,
                    AppContextHolder.getContext().getString(R.string.dorvolio_rejected));
            if (TextUtils.equals(from, "FromDorvolioStyle")) {
                HashMap<String, String> map = new HashMap<>();
                if (peerUser != null) {
                    map.put("anchorid", this.vsId);
                    map.put("anchorname", peerUser.nickname);
                }
                map.put("LiveFrom", UserSessionState.currentLabel);
                EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_matched_skip_click", map);

                Log.d("RoomListFragment", "clickCutRight           1");
            }
            // Non-VIP users who came from the DorvolioStyle match helper are sent to the
            // random-finish screen. The activity finishes, and the session params are cleared,
            // only in that screen's onFinished callback.
            if (!UserStore.isVip() && from.equals("FromDorvolioStyle")
                    && TextUtils.equals(UserSessionState.currentLabel, "FromDorvolioStyleMatchUIHelper")) {
                ServiceLocator.getService(DorvolioService.class).startGoRandomFinishActivity(
                        peerUser.userId, peerUser.appId, activity,
                        UserSessionState.sessionParams,
                        false, new Callback() {
                            @Override
                            public void onFinished() {
                                UserSessionState.sessionParams = null;
                                activity.finish();
                            }
                        });
            } else {
                activity.finish();
            }
        }
    }

    /**
     * Records a rejection as sent by this side, with the same boolean that sendLinkMessage passes
     * as fromMyself set to true, then closes the screen. Without a peer it only closes.
     */
    public void sendRejectNotice() {
        if (peerUser == null) {
            activity.finish();
            return;
        }
        ServiceLocator.getService(IRongIMService.class).insertLinkMessage(true, vsId,
                AppContextHolder.getContext().getString(R.string.dorvolio_rejected));
        activity.finish();
    }

    /**
     * Finishes first and then logs the duration; finish does not stop this method, so the report
     * still runs.
     */
    public void onCallEnd() {
        if (peerUser == null) {
            activity.finish();
            return;
        }
        activity.finish();
        reportCallDuration(startTime);
    }

    /**
     * Duration is computed in whole seconds by integer division and split at 30. For example,
     * 45,500 ms gives calltime "45" and type "1", while 29,999 ms gives "29" and type "0".
     */
    private void reportCallDuration(long time) {
        HashMap<String, String> map = new HashMap<>();
        long callTime = System.currentTimeMillis() - time;

        long second = callTime / 1000;

        if (peerUser != null) {
            map.put("anchorid", String.valueOf(peerUser.id));
        }
        map.put("calltime", String.valueOf(second));
        if (second < 30) {
            //小于30s
            map.put("type", "0");
        } else {
            //30s及以上
            map.put("type", "1");
        }
        map.put("LiveFrom", UserSessionState.currentLabel);
        EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_videocall_end", map);
    }

    /**
     * Inserts a cancel message with the flag false and closes; without a peer it just closes.
     */
    public void onCancelCall() {
        if (peerUser == null) {
            activity.finish();
            return;
        }
        ServiceLocator.getService(IRongIMService.class).insertLinkMessage(false, vsId,
                AppContextHolder.getContext().getString(R.string.dorvolio_cancel));
        activity.finish();
    }

    /**
     * Without a peer it finishes and logs the no-data event. Otherwise, in hang-up mode only the
     * hang-up analytics are sent; outside it, a cancel message is inserted and the link cancelled.
     * The activity finishes in every case.
     */
    private void onCutCenterClick() {
        if (peerUser == null) {
            activity.finish();

            HashMap<String, String> map = new HashMap<>();
            map.put("from", from);
            map.put("otherVsId", vsId);
            map.put("LiveFrom", UserSessionState.currentLabel);
            EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "LiveActivity_clickCutCenterBecauseNoData", map);
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("from", from);
        map.put("otherVsId", vsId);
        map.put("LiveFrom", UserSessionState.currentLabel);
        EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "LiveActivity_clickCutCenter", map);
        if (isHangupMode) {
            reportHangup();
        } else {
            ServiceLocator.getService(IRongIMService.class).insertLinkMessage(true, vsId,
                    AppContextHolder.getContext().getString(R.string.dorvolio_cancel));
            // String.valueOf makes the role comparison work for any role type; a peer with role
            // "4" gets the cancel message but no cancelLink call.
            if (!TextUtils.equals(String.valueOf(peerUser.role), "4")) {
                LiveLinkHelper.cancelLink(peerUser.userId, peerUser.appId);
            }
        }
        activity.finish();
    }

    /**
     * The from label and peer fields are added only when both the self info and the peer are
     * known, and the channel only when the activity has one.
     */
    private void reportHangup() {
        HashMap<String, String> map = new HashMap<>();
        if (mySelfUserInfo != null && peerUser != null) {
            if (mySelfUserInfo.isAnchor()) {
                map.put("from", "anchor");
            } else {
                map.put("from", "user");
            }
            map.put("anchorid", String.valueOf(peerUser.id));
            map.put("anchorname", String.valueOf(peerUser.nickname));
            if (!TextUtils.isEmpty(activity.channel)) {
                map.put("channel", activity.channel);
            }
        }
        map.put("LiveFrom", UserSessionState.currentLabel);
        EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_video_hangup_click", map);
    }

    /**
     * Shows the local preview container for the source, hides the centre cut button and shows the
     * gift button and the bottom bar. It also fills both gold counters and wires the gold button.
     */
    public void setupOverlayViews() {
        if (TextUtils.equals(from, "FromRandomMatch")) {
            if (matchRightParent.getChildCount() > 0) {
                matchRightParent.getChildAt(0).setVisibility(View.VISIBLE);
            }
            matchRightParent.setVisibility(View.VISIBLE);
        } else {
            if (robotPreviewParent.getChildCount() > 0) {
                robotPreviewParent.getChildAt(0).setVisibility(View.VISIBLE);
            }
            robotPreviewParent.setVisibility(View.VISIBLE);
            activity.findViewById(R.id.rel_robot_preview_parent_bg).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.cardView_PreView).setVisibility(View.VISIBLE);
        }
        // Looked up by id again rather than through the cutCenterView field; both point to the
        // same view.
        activity.findViewById(R.id.live_onetoone_lianmai_cut_center).setVisibility(View.GONE);
        SVGAImageView gift = activity.findViewById(R.id.iv_gift);
        gift.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.gropMyHadJionBottom).setVisibility(View.VISIBLE);

        gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGiftPanel(peerUser);
            }
        });
        TextView diamondNum = activity.findViewById(R.id.tv_diamonds_num);
        // Gold is read once and written to both counters, so the live and match displays match;
        // the match gold bar appears only for VIP users.
        long gold = UserStore.getGold();
        diamondNum.setText(String.valueOf(gold));

        TextView tv_match_myglod = activity.findViewById(R.id.match_tv_myglod);
        tv_match_myglod.setText(String.valueOf(gold));

        if (!UserStore.isVip()) {
            //如果不是vip
            activity.findViewById(R.id.match_bottom_parent_gold).setVisibility(View.GONE);
        } else {
            //是vip
            activity.findViewById(R.id.match_bottom_parent_gold).setVisibility(View.VISIBLE);
        }
        activity.findViewById(R.id.parent_bottom_gold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The diamond dialog is built on whichever activity is current, and nothing
                // happens if that activity is missing or closing.
                if (AppActivityManager.getInstance().getCurrentActivity() == null
                        || AppActivityManager.getInstance().getCurrentActivity().isDestroyed()
                        || AppActivityManager.getInstance().getCurrentActivity().isFinishing()) {
                    return;
                }
                ServiceLocator.getService(DorvolioService.class).getDiamondDialog(
                        AppActivityManager.getInstance().getCurrentActivity(), null).show();
            }
        });
    }

    /**
     * Returns early when the gold counter is not in the current layout; otherwise it refreshes
     * both counters and the VIP-only gold bar, as setupOverlayViews does.
     */
    public void refreshGold() {
        TextView diamondNum = activity.findViewById(R.id.tv_diamonds_num);
        if (diamondNum == null) return;
        long gold = UserStore.getGold();
        diamondNum.setText(String.valueOf(gold));
        TextView tv_match_myglod = activity.findViewById(R.id.match_tv_myglod);
        tv_match_myglod.setText(String.valueOf(gold));
        if (UserStore.isVip()) {
            activity.findViewById(R.id.match_bottom_parent_gold).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.match_bottom_parent_gold).setVisibility(View.GONE);
        }
    }

    /**
     * Logs the click and opens the gift panel for the peer, passing the activity's channel and the
     * "videocall" scene.
     */
    private void showGiftPanel(UserInfoBean peerUser) {
        HashMap<String, String> map = new HashMap<>();
        map.put("LiveFrom", UserSessionState.currentLabel);
        EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_videocall_gift_click", map);
        ServiceLocator.getService(IGiftService.class).showGiftView(
                peerUser.nickname, peerUser.userId, peerUser.appId,
                String.valueOf(peerUser.id), "videocall", activity.channel);
    }

    /**
     * Branches on source: robot sources either hand off to LiveBActivity or start a paid connect
     * prompt; lian-mai accepts the link when the user can pay; DorvolioStyle shows a hidden
     * connecting state and a price dialog.
     */
    private void onAcceptClick() {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", from);
        map.put("otherVsId", vsId);
        map.put("LiveFrom", UserSessionState.currentLabel);
        EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_LiveActivity_AcceptClickView", map);
        if (from.equals("FromRobotCall") || from.equals("FromRandomFinishActivity")) {
            // A robot call with a stored video finishes this screen and opens LiveBActivity. The
            // extra keys "ohterVsId" and "vedioUrl" must stay exactly as LiveBActivity reads them.
            if (isRobotVideo && !TextUtils.isEmpty(videoUrl)) {
                activity.finish();
                HashMap<String, String> map1 = new HashMap<>();
                map1.put("videoUrl", this.videoUrl);
                map1.put("robotId", String.valueOf(peerUser.id));
                map1.put("robotName", peerUser.nickname);
                map1.put("LiveFrom", UserSessionState.currentLabel);
                EventTracker.getInstance().logEvent("Dorvolio_ClickAcceptRobotZ", map1);
                Intent intent = new Intent(activity, LiveBActivity.class);
                intent.putExtra("ohterVsId", vsId);
                intent.putExtra("from", from);
                intent.putExtra("vedioUrl", videoUrl);
                intent.putExtra("msgId", msgId);
                intent.putExtra("headImg", peerUser.headImg);
                intent.putExtra("age", peerUser.getAge());
                intent.putExtra("nickname", peerUser.nickname);
                activity.startActivity(intent);
            } else {
                HashMap<String, String> map1 = new HashMap<>();
                map1.put("videoUrl", "url is null");
                map1.put("robotId", String.valueOf(peerUser.id));
                map1.put("robotName", peerUser.nickname);
                map1.put("LiveFrom", UserSessionState.currentLabel);
                EventTracker.getInstance().logEvent("Dorvolio_ClickAcceptRobotZ", map1);

                reportRobotAccept();
                reportAcceptIm();
                // Robot calls without a video show the connecting text and queue the price dialog,
                // with 7 passed through as its consumption argument.
                showConnectingStatus(R.string.str_agora_connecting, R.string.str_agora_connecting, View.VISIBLE, 7);
                EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_LiveActivity_AcceptClickFromRobot", null);
            }
        } else if (from.equals("FromLianMai")) {
            EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_LiveActivity_AcceptClickFromLianMai", null);
            Logger.logWithTag("mySelfUserInfo", "mySelfUserInfo   " + new Gson().toJson(mySelfUserInfo));
            // Precedence groups this as anchor or online-at-start or (VIP and price known and gold
            // >= price). Any one of these switches to the hang-up layout and accepts the link.
            if (mySelfUserInfo.isAnchor() || env || mySelfUserInfo.isVip() && linkPrice != null && mySelfUserInfo.gold >= linkPrice.price) {
                contentText1.setVisibility(View.GONE);
                acceptView.setVisibility(View.GONE);
                cutView.setVisibility(View.GONE);
                cutCenterView.setVisibility(View.VISIBLE);
                if (peerUser != null) {
                    // The join is forwarded only if the activity is still alive when the server
                    // reports the link as accepted.
                    LiveLinkHelper.acceptLink(peerUser.userId, peerUser.appId, new LinkListener() {
                        @Override
                        public void onLinkAccepted(String token, String channel, String vsId) {
                            if (activity.isDestroyed() || activity.isFinishing()) {
                                return;
                            }
                            postJoinEvent(token, channel, vsId);
                        }
                    });

                }
            } else {
                // Users who cannot pay see the connecting prompt, and the price dialog follows
                // with 6 as its consumption argument.
                showConnectingStatus(R.string.str_agora_connecting, R.string.str_agora_connecting, View.VISIBLE, 6);
            }
        } else if (from.equals("FromDorvolioStyle")) {
            EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_LiveActivity_AcceptClickFromMatch", null);
            // The prompt is set INVISIBLE here, so the text changes without showing, while the
            // price dialog is still queued, with 15 passed through.
            showConnectingStatus(R.string.str_agora_connecting, R.string.str_agora_connecting, View.INVISIBLE, 15);
            HashMap<String, String> map1 = new HashMap<>();
            map1.put("LiveFrom", UserSessionState.currentLabel);
            if (peerUser != null) {
                map1.put("anchorid", vsId);
                map1.put("anchorname", peerUser.nickname);
            }
            EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_matched_accept_click", map1);
        }
    }

    /**
     * Packs the accepted link's token, channel and live id, plus this user's own id as uid and the
     * marker "http", into an event map and hands it straight to the activity's onLinkRequest.
     */
    private void postJoinEvent(String token, String channel, String vsId) {
        EventBusBaseData data = new EventBusBaseData();
        data.map = new HashMap<>();
        data.map.put("token", token);
        data.map.put("uid", String.valueOf(UserStore.getRegister(AppContextHolder.getContext()).userInfo.id));
        data.map.put("channel", channel);
        data.map.put("messagefrom", "http");
        data.map.put("liveId", vsId);
        activity.onLinkRequest(data);
    }

    /**
     * If the prompt already shows the resId text, the price dialog opens at once; otherwise it
     * opens after 2 s. Every caller passes the same string twice, so the first tap waits 2 s and a
     * repeat tap, with that text now shown, opens it immediately.
     */
    private void showConnectingStatus(int resId, int resId1, int vis, final int price) {
        if (contentText1.getText().toString().equals(AppContextHolder.getContext().getString(resId))) {
            deductPrice(price);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    deductPrice(price);
                }
            }, 2000);
        }
        contentText1.setText(AppContextHolder.getContext().getString(resId1));
        contentText1.setVisibility(vis);
    }

    /**
     * Does nothing when the self info, the peer or the price is missing. Otherwise it opens the
     * price dialog in its false mode with the per-minute price and the caller's consumption value,
     * and hides the prompt on confirm or dismiss.
     */
    private void deductPrice(int Consumption) {
        if (mySelfUserInfo == null || peerUser == null || linkPrice == null) {
            return;
        }

        PriceDialog.show(false, linkPrice.price, activity,
                vsId, Consumption, new PriceDialog.PriceDialogListener() {
                    @Override
                    public void onConfirmed() {
                        if (peerUser != null) {
                            contentText1.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onDismissed() {
                        contentText1.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * The IM-accept event is sent only when both robot type fields are set; its message id joins
     * the current type prefix and the extend type.
     */
    private void reportAcceptIm() {
        HashMap<String, String> map = new HashMap<>();
        if (vsId != null) {
            map.put("anchorid", vsId);
        }
        // Neither robot type field may be empty; otherwise the accept is not logged at all.
        if (!TextUtils.isEmpty(RobotTypes.robotType) && !TextUtils.isEmpty(RobotTypes.extendType)) {
            String typeCode = RobotTypes.getCurrentRobotTypePrefix() + RobotTypes.extendType;
            map.put("messageid", typeCode);
            map.put("messageType", RobotTypes.getCurrentRobotTypeCode());
            if (peerUser != null) {
                map.put("anchorname", peerUser.nickname);
            }
            map.put("LiveFrom", UserSessionState.currentLabel);
            EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_im_videocall_accept_click", map);
        }
    }

    /**
     * Limits the robot-accept event to one report per controller, even when accept is tapped
     * again.
     */
    private boolean robotAcceptReported = false;

    /**
     * Builds the event map on every call, but sends it only on the first one.
     */
    private void reportRobotAccept() {
        HashMap<String, String> map = new HashMap<>();
        map.put("LiveFrom", UserSessionState.currentLabel);
        map.put("anchorid", this.vsId);
        if (peerUser != null) {
            map.put("anchorname", peerUser.nickname);
        }
        if (!robotAcceptReported) {
            EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_robot_videocall_accept_click", map);
            robotAcceptReported = true;
        }
    }

    /**
     * The peer is notified only when the screen was opened with rejectNotify set and a peer
     * exists.
     */
    protected void rejectIfNeeded() {
        if (peerUser != null && rejectNotify) {
            LiveLinkHelper.notifyRobotUser(peerUser.userId, peerUser.appId);
        }
    }

    /**
     * Anchors the beauty settings popup to the bottom of the root view, with no offset.
     */
    private void showBeautyPopup() {
        BeautyPopupWindow popupWindow = new BeautyPopupWindow(activity);
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Clears the blurred backdrop and its dark overlay, stops the ringtone and hides both prompt
     * lines.
     */
    public void resetPreview() {
        activity.findViewById(R.id.iv_z_bg).setVisibility(View.GONE);
        activity.findViewById(R.id.iv_z_bg_black).setVisibility(View.GONE);
        CallRingPlayer.getInstance().stopRinging();
        contentText.setVisibility(View.GONE);
        contentText1.setVisibility(View.GONE);

    }

    /**
     * Hides the matched panel and logs success. When isUserSide is false the label is "user to
     * anchor" with this user's own id; when true it is "anchor to user" with the peer's id.
     */
    public void reportVideoCallSuccess() {
        activity.findViewById(R.id.matchParent).setVisibility(View.GONE);
        HashMap<String, String> map = new HashMap<>();
        if (!isUserSide) {
            map.put("from", "user to anchor");
            map.put("anchorid", String.valueOf(mySelfUserInfo.id));
        } else {
            map.put("from", "anchor to user");
            map.put("anchorid", String.valueOf(peerUser.id));
        }
        map.put("fromwhichtab", UserSessionState.currentLabel);

        map.put("LiveFrom", UserSessionState.currentLabel);
        EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_videocall_success", map);
    }

    /**
     * Releases the player before hiding its container, so no decoding continues behind the hidden
     * view; it also stops the ringtone.
     */
    public void stopVideoUi() {
        releasePlayer();
        videoParent.setVisibility(View.GONE);
        if (videoParent.getChildCount() > 0) {
            videoParent.getChildAt(0).setVisibility(View.GONE);
        }
        CallRingPlayer.getInstance().stopRinging();
    }

    /**
     * Once it has run with a peer, later calls return before doing anything. With a peer, it
     * inserts the end message with msg appended after two spaces, opens the conversation screen
     * and finishes.
     */
    public void endConversation(String msg) {
        if (isConversationStarted) return;
        if (peerUser != null) {
            ServiceLocator.getService(IRongIMService.class).insertLinkMessage(true, vsId,
                    AppContextHolder.getContext().getString(R.string.dorvolio_end) + "  " + msg);
            ServiceLocator.getService(IRongIMService.class).startConversation(activity, vsId, peerUser.nickname);
            // The 3 s delay uses mainHandler, which cancelAllCallbacks leaves alone, so the robot
            // text is still sent after this screen has finished.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ServiceLocator.getService(IRongIMService.class).sendRobotZText(vsId, robotText);
                }
            }, 3000);
            isConversationStarted = true;
        }
        activity.finish();
    }

    /**
     * Unlike onCancelCall, this inserts the cancel message only when a peer exists, and it always
     * finishes.
     */
    public void cancelCall() {
        if (peerUser != null) {
            ServiceLocator.getService(IRongIMService.class).insertLinkMessage(false, vsId,
                    AppContextHolder.getContext().getString(R.string.dorvolio_cancel));
        }
        activity.finish();
    }

    public void setRobotText(String robotText) {
        this.robotText = robotText;
    }

    /**
     * Does nothing without a peer. It fills the name, avatar and age on both the live top bar and
     * the match top bar, then starts the level and flag requests, which rely on the peer being
     * non-null.
     */
    public void showTopInfo() {
        if (peerUser == null) return;
        activity.findViewById(R.id.parent_live_top_z).setVisibility(View.VISIBLE);

        ImageView head = activity.findViewById(R.id.iv_z_head);
        TextView age = activity.findViewById(R.id.tv_z_age);
        ((TextView) activity.findViewById(R.id.tv_z_name)).setText(peerUser.nickname);
        ImageLoader.loadAvatarByGender(head,peerUser.headImg, 0);
        age.setText("," + peerUser.getAge());

        ImageView iv_match_top_left = activity.findViewById(R.id.match_iv_top_left);
        ImageLoader.loadImage(iv_match_top_left, peerUser.headImg);

        TextView tv_match_name = activity.findViewById(R.id.match_tv_name);
        ImageView iv_match_report = activity.findViewById(R.id.iv_report);
        iv_match_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (peerUser != null) {
                    ServiceLocator.getService(DorvolioService.class).goReportActivity(peerUser.id + "", peerUser.userId);
                }
            }
        });
        tv_match_name.setText(peerUser.nickname);
        ((TextView) activity.findViewById(R.id.match_tv_age)).setText("," + this.peerUser.getAge());

        if (TextUtils.equals(from, "FromRandomMatch")) {
            ImageView zBg = activity.findViewById(R.id.match_ivbig_bg);
            ImageLoader.loadImage(zBg, peerUser.headImg);
        }

        // Both requests dereference peerUser, which the guard at the top has already checked.
        loadUserLevel();
        loadCountryFlag();
    }

    public void setPrivateMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * Random match puts the camera preview in the right match pane; every other source uses the
     * robot preview card and its background.
     */
    public void addPreviewView(SurfaceView surfaceView, RelativeLayout.LayoutParams localParams) {
        if (TextUtils.equals(from, "FromRandomMatch")) {
            matchRightParent.setVisibility(View.VISIBLE);
            matchRightParent.addView(surfaceView, localParams);
        } else {

            robotPreviewParent.setVisibility(View.VISIBLE);
            robotPreviewParent.addView(surfaceView, localParams);
            activity.findViewById(R.id.rel_robot_preview_parent_bg).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.cardView_PreView).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves the preview from the match pane into the robot preview card. The old pane is emptied
     * first, so the preview appears in only one place.
     */
    public void replacePreviewView(SurfaceView surfaceView, RelativeLayout.LayoutParams localParams) {
        if (matchRightParent == null) {
            return;
        }
        if (robotPreviewParent == null) {
            return;
        }
        matchRightParent.removeAllViews();
        robotPreviewParent.setVisibility(View.VISIBLE);
        robotPreviewParent.addView(surfaceView, localParams);
        activity.findViewById(R.id.rel_robot_preview_parent_bg).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.cardView_PreView).setVisibility(View.VISIBLE);
    }

    /**
     * The parameter vsId shadows the field, and the confirm callback names
     * CallController.this.vsId explicitly. Without a price the screen closes. Non-anchors get a
     * prompt, and after 3 s a price dialog opens in its true mode.
     */
    public void startPayCountdown(final String vsId) {
        if (peerUser == null) return;
        LinkRequestAo ao = new LinkRequestAo();
        ao.appId = peerUser.appId;
        ao.userId = peerUser.userId;
        // A missing price cannot be charged, so the call screen is closed instead of showing a
        // countdown.
        if (linkPrice == null) {
            activity.finish();
            return;
        }
        if (!mySelfUserInfo.isAnchor()) {
            // Users who cannot pay see "calling", which turns to "connecting" after 2 s. A VIP
            // with enough gold, for example 400 against 300, sees the per-minute cost instead.
            if (!mySelfUserInfo.isVip() || mySelfUserInfo.gold < linkPrice.price) {
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(AppContextHolder.getContext().getString(R.string.str_calling));

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contentText.setText(AppContextHolder.getContext().getString(R.string.str_agora_connecting));
                    }
                }, 2000);
            } else {
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(AppContextHolder.getContext().getString(
                        R.string.str_call_cost, String.valueOf(linkPrice.price)));
            }
        }
        // The dialog is skipped if the activity is closing when the 3 s post fires; confirming it
        // records a cancel message as sent by this side.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                PriceDialog.show(true, linkPrice.price, activity,
                        vsId, 6, new PriceDialog.PriceDialogListener() {
                            @Override
                            public void onConfirmed() {
                                if (peerUser != null) {
                                    ServiceLocator.getService(IRongIMService.class).insertLinkMessage(true, CallController.this.vsId,
                                            AppContextHolder.getContext().getString(R.string.dorvolio_cancel));
                                }
                            }

                            @Override
                            public void onDismissed() {
                                contentText.setVisibility(View.GONE);
                            }
                        });

            }
        }, 3 * 1000);
    }


    /**
     * Inserts a link message with the given tip and sender flag; without a peer it closes the
     * screen instead.
     */
    public void sendLinkMessage(boolean fromMyself, String tip) {
        if (peerUser == null) {
            activity.finish();
            return;
        }
        ServiceLocator.getService(IRongIMService.class).insertLinkMessage(fromMyself, vsId, tip);
    }

    /**
     * Closes the screen when no peer is known. A peer with role "4" gets no link request; any
     * other peer is requested by userId, appId and id, and the accepted link is forwarded to the
     * activity.
     */
    public void joinLiveChannel() {
        if (peerUser == null) {
            activity.finish();
            return;
        }
        if (TextUtils.equals(String.valueOf(peerUser.role), "4")) {
            return;
        }
        LiveLinkHelper.requestLink(this.peerUser.userId, this.peerUser.appId, String.valueOf(this.peerUser.id), new LinkListener() {
            @Override
            public void onLinkAccepted(String token, String channel, String vsId) {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                postJoinEvent(token, channel, vsId);
            }
        });
    }

    public void showContentText2(){
        contentText2.setVisibility(View.VISIBLE);
    }
    public void hideContentText2(){
        contentText2.setVisibility(View.GONE);
    }

    /**
     * Clears every pending prompt, price dialog and free-time tick, so none of them runs against a
     * finished activity; mainHandler is not included.
     */
    public void cancelAllCallbacks(){
        handler.removeCallbacksAndMessages(null);
        freeTimeHandler.removeCallbacksAndMessages(null );
    }

    /**
     * When this user is an anchor it logs "user" with the user's own id; otherwise it logs
     * "anchor" with the peer's id, but only when a peer exists.
     */
    public void reportCallDelay(){
        HashMap<String, String> map = new HashMap<>();
        if (mySelfUserInfo != null && mySelfUserInfo.isAnchor()) {
            map.put("from", "user");
            map.put("anchorid", String.valueOf(mySelfUserInfo.id));
        } else {
            if (peerUser != null) {
                map.put("from", "anchor");
                map.put("anchorid", String.valueOf(peerUser.id));
            }
        }
        map.put("LiveFrom", UserSessionState.currentLabel);
        EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_videocall_delay", map);
    }

    public UserInfoBean getPeerUser() {
        return peerUser;
    }

    public void setHangupMode(boolean hangupMode) {
        isHangupMode = hangupMode;
    }

    public void markStartTime() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Ignored until a peer is known. A gift is shown only when its fileUrl equals the peer's or
     * this user's userId.
     */
    public void onGiftReceived(GiftFileInfo giftDownloadFile, String isFree) {
        if (peerUser == null) {
            return;
        }

        if (giftDownloadFile.fileUrl.equals(peerUser.userId)
                || giftDownloadFile.fileUrl.equals(mySelfUserInfo.userId)) {
            View giftView = activity.findViewById(R.id.giftView);
            giftView.setVisibility(View.VISIBLE);
            // For isFree "0" the effect is drawn into the free gift view instead; the regular gift
            // view has already been made visible and stays visible.
            if (TextUtils.equals("0", isFree)) {
                giftView = activity.findViewById(R.id.free_giftView);
                giftView.setVisibility(View.VISIBLE);
            }
            ServiceLocator.getService(IGiftService.class).showEffectGift(giftView, giftDownloadFile);
        }
    }

    /**
     * Switches to matched-preview mode, so updateButtons stops overriding the buttons. It then
     * shows only the hang-up button, builds the peer from the map, renders the view without a
     * video or photo, and starts the call timer.
     */
    public void onMatchedFromData(HashMap<String, String> map) {
        Logger.logWithTag("IRongIMServiceImp", "fromMatGet2008  " + new Gson().toJson(map));
        isMatchedPreview = true;
        contentText1.setVisibility(View.GONE);
        acceptView.setVisibility(View.GONE);
        cutView.setVisibility(View.GONE);
        cutCenterView.setVisibility(View.VISIBLE);

        peerUser = new UserInfoBean();
        peerUser.age = map.get("age");
        peerUser.headImg = map.get("headImg");
        // Long.parseLong throws NumberFormatException if otherUid is missing or not numeric,
        // before any later field is set; the same string also becomes vsId.
        peerUser.id = Long.parseLong(map.get("otherUid"));
        vsId = map.get("otherUid");
        peerUser.userId = map.get("userId");
        peerUser.nickname = map.get("nickname");
        peerUser.appId = map.get("appId");
        ServiceLocator.getService(IRongIMService.class).setUserInfoProvider(vsId, peerUser.nickname, peerUser.headImg);
        // Empty URLs make the backdrop fall through to the peer's blurred avatar.
        setupLiveView(peerUser, "", "");
        markStartTime();
    }

    /**
     * Shows the waiting backdrop and starts the animated camera image, which hideWaitView later
     * clears.
     */
    public void setupMatchBottomRight() {
        activity.findViewById(R.id.live_wait_bg).setVisibility(View.VISIBLE);
        liveWaitCamera = activity.findViewById(R.id.iv_live_wait_camera);
        ImageLoader.setResourceImageAutoPlay(R.drawable.iv_match_cemara_en, liveWaitCamera);
    }

    /**
     * Hides the waiting backdrop and stops the camera animation if it was started.
     */
    public void hideWaitView() {
        activity.findViewById(R.id.live_wait_bg).setVisibility(View.GONE);
        if (liveWaitCamera != null) {
            liveWaitCamera.clearAnimation();
        }
        // Outside random match, the price bar is updated once the price is known: it is shown for
        // VIP users and hidden otherwise, and its text is set either way, for example "300 /min".
        if (!TextUtils.equals(from, "FromRandomMatch")) {
            if (linkPrice != null) {
                if (UserStore.isVip()) {
                    activity.findViewById(R.id.parent_match_top_price).setVisibility(View.VISIBLE);
                } else {
                    activity.findViewById(R.id.parent_match_top_price).setVisibility(View.GONE);
                }
                ((TextView)activity.findViewById(R.id.tv_price_match)).setText(linkPrice.price+" /min");
            }
        }
    }

    /**
     * Main-looper handler used only for the free-time ticks, and freeTimeLeft holds the seconds
     * remaining, starting at 60.
     */
    Handler freeTimeHandler = new Handler(Looper.getMainLooper());
    int freeTimeLeft = 60;

    /**
     * Shows "60s" and counts down once per second on the main looper; when the count reaches 0 it
     * shows "0s" and hides the panel.
     */
    public void startFreeCountdown() {
        freeTimeLeft = 60;
        final TextView freeTime = activity.findViewById(R.id.tv_free_time_num);

        // Pending ticks are cleared before restarting, so calling this again resets to 60 instead
        // of running two countdowns at once.
        freeTimeHandler.removeCallbacksAndMessages(null);
        freeTime.setText(freeTimeLeft + "s");
        activity.findViewById(R.id.parent_free_time_left).setVisibility(View.VISIBLE);
        freeTimeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                freeTimeLeft--;
                freeTime.setText(freeTimeLeft + "s");
                // The tick reschedules itself while time remains; after the tick that takes 1 to 0
                // it stops and hides the countdown panel.
                if (freeTimeLeft > 0) {
                    freeTimeHandler.postDelayed(this, 1000);
                } else {
                    activity.findViewById(R.id.parent_free_time_left).setVisibility(View.GONE);
                }
            }
        }, 1000);

    }
}
