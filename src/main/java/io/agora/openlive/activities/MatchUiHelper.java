/*
 * Runs the random-match screen of LiveActivity, from searching to the matched like panel.
 * resetMatchState shows the search UI, starts four scrolling image strips and, 2 s later, calls
 * requestMatch. requestMatch polls the server every 3 s until it gets an anchor: one with a video
 * address is played by startRobotVideo, and one with only a channel name is handed to
 * liveActivity.onLinkRequest. showLikePanel and showMatchedView then show both users, a countdown,
 * and the like and next buttons wired by bindLikeButtons. The flags isMatching and isLinking,
 * requestCount, linkPrice and several Handler queues are shared by these paths, and
 * resetMatchState or destroy clear the queues before the next round.
 */
package io.agora.openlive.activities;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dynamicload.framework.context.AppContextHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.ixnoria.live.player.core.VideoPlayer;
import com.opensource.svgaplayer.SVGAImageView;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.belrivex.service.agora.IArgoraService;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.service.db.DBService;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.pay.IPayService;
import com.belrivex.service.dorvolio.Callback;
import com.belrivex.service.dorvolio.DorvolioService;
import com.belrivex.dorvolio.common.AppActivityManager;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.svga.SvgaLoader;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserBaseAo;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.ImageLoader;
import com.belrivex.dorvolio.common.widget.CamdyImageView;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioAppEventInformAo;
import com.belrivex.dorvolio.dorvolio.network.data.VsUserAo;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import com.telritix.metu.R;
import io.agora.openlive.api.ApiClient;
import io.agora.openlive.data.AppCallBackAo;
import io.agora.openlive.data.FainLinkAo;
import io.agora.openlive.data.LinkPriceBean;
import io.agora.openlive.data.LinkRequestAo;
import io.agora.openlive.data.MatchAnchorBean;
import io.agora.openlive.dialog.LikeMatchDialog;
import io.agora.openlive.dialog.MatchTimeoutDialog;
import io.agora.openlive.helper.ViewHelper;
import io.agora.openlive.service.IArgoraServiceImp;
import io.agora.openlive.ui.RoundnessProgressBar;

import java.util.HashMap;
import java.util.Random;

/**
 * Every view is looked up through liveActivity.findViewById, so an instance can only be built once
 * the activity's layout with these ids is set. Each Handler field is created with the no-argument
 * constructor, so all posted work runs on the Looper of the thread that built this helper.
 */
public class MatchUiHelper {


    /**
     * Channel name of the last anchor that came back with a cname but no video address; it is set
     * only in the channel branch of requestMatch.
     */
    public String channel;
    /**
     * Shown once requestCount passes 5 and no failure notice has been shown yet; showLikePanel
     * dismisses it when a match arrives later.
     */
    public MatchTimeoutDialog moreThanFiveDialog;
    public TextView secondarySearchText;
    /**
     * The price labels are looked up in resetMatchState, so they stay null before the first reset;
     * fetchLinkPrice and requestMatch check matchPriceText for that reason.
     */
    public TextView matchPriceText;
    public TextView beforePriceText;
    /**
     * Container of the whole search screen; hideParentMatch hides it once a video match starts,
     * and resetMatchState shows it again.
     */
    View mParentMatch;
    /**
     * Assigned in resetMatchState and animated by ViewHelper through searchHandler; its animation
     * is cancelled on each reset and in destroy.
     */
    TextView searchNumberText;
    LiveActivity liveActivity;
    /**
     * Holds the delayed requestMatch retries; requestMatch clears it before each attempt, so a
     * fresh attempt drops any older pending retry.
     */
    private Handler matchHandler = new Handler();
    /**
     * Holds the 1 s sendFastLink retries; showLikePanel, resetMatchState and destroy clear it.
     */
    private Handler linkRetryHandler = new Handler();
    /**
     * Carries the search-count animation started by ViewHelper.startSearchAnimation.
     */
    private Handler searchHandler = new Handler();
    /**
     * Holds the 5 s auto-hide of the first-time guide overlay from showGuideOnce.
     */
    private Handler guideHandler = new Handler();
    private Handler cleanupHandler = new Handler();
    CallController matchCallback;
    /**
     * Per-minute link cost fetched by fetchLinkPrice for VIP users. It stays 0 until then, and
     * showMatchedView replaces 0 with 200 before showing it, which also changes the threshold the
     * like button compares gold against.
     */
    private long linkPrice;
    /**
     * Set once a failure notice (the timeout dialog or showMatchFailed) has been shown, so neither
     * appears again; any successful match reply clears it.
     */
    private boolean matchFailShown;
    /**
     * Carries the delayed like animation of showMatchedView and the dialog post of
     * showRandomLikeDialog.
     */
    Handler popupHandler = new Handler();
    /**
     * Four pairs of strip images, one pair per scrolling row; each pair is moved by one of the
     * four Runnables below.
     */
    private ImageView mImageViewOne0;
    private ImageView mImageViewOne1;
    private ImageView mImageViewTwo0;
    private ImageView mImageViewTwo1;
    private ImageView mImageViewThree0;
    private ImageView mImageViewThree1;
    private ImageView imageFourLeft;
    private ImageView imageFourRight;

    /**
     * Binds the helper to the activity and its call controller, fills in the gold balance and
     * wires the close button; searching does not start until resetMatchState is called.
     */
    public MatchUiHelper(LiveActivity liveActivity, CallController matchCallback) {
        this.liveActivity = liveActivity;
        this.matchCallback = matchCallback;
        mParentMatch = liveActivity.findViewById(R.id.parent_match);
        // An empty listener still makes the search container clickable, so taps on it are consumed
        // instead of reaching the views beneath it.
        mParentMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ((TextView) liveActivity.findViewById(R.id.match_tv_myglod)).setText(String.valueOf(UserStore.getGold()));
        // The gold panel, whose click to the diamond dialog is bound in bindLikeButtons, is only
        // visible to VIP users.
        if (UserStore.isVip()) {
            liveActivity.findViewById(R.id.match_bottom_parent_gold).setVisibility(View.VISIBLE);
        } else {
            liveActivity.findViewById(R.id.match_bottom_parent_gold).setVisibility(View.GONE);
        }
        // Sets leaveRequested before finishing, as the like, robot and out-of-gold exits below
        // also do.
        liveActivity.findViewById(R.id.iv_top_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                liveActivity.leaveRequested = true;
                liveActivity.finish();
            }
        });

        // Each row has two image views that one of the runnables slides together as a single
        // strip.
        mImageViewOne0 = (ImageView) liveActivity.findViewById(R.id.iv_one0);
        mImageViewOne1 = (ImageView) liveActivity.findViewById(R.id.iv_one1);
        mImageViewTwo0 = (ImageView) liveActivity.findViewById(R.id.iv_two0);
        mImageViewTwo1 = (ImageView) liveActivity.findViewById(R.id.iv_two1);
        mImageViewThree0 = (ImageView) liveActivity.findViewById(R.id.iv_three0);
        mImageViewThree1 = (ImageView) liveActivity.findViewById(R.id.iv_three1);
        imageFourLeft = (ImageView) liveActivity.findViewById(R.id.iv_four0);
        imageFourRight = (ImageView) liveActivity.findViewById(R.id.iv_four1);
    }

    /**
     * Drives the four strip loops. resetMatchState starts them and showLikePanel stops them by
     * clearing this queue, while destroy leaves it untouched.
     */
    Handler animHandler = new Handler();

    /**
     * Row one scrolls rightwards forever: each run starts a 12 s linear slide of both images and
     * reposts itself for the moment that slide ends, so the strip restarts at once.
     */
    public Runnable runnable = new Runnable() {

        @Override
        public void run() {
            /**
             * 1、构造移动动画
             */
            TranslateAnimation ta0 = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -0.5f,
                    Animation.RELATIVE_TO_SELF, 1.5f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                    0f);

            ta0.setInterpolator(new LinearInterpolator());// 不停顿
            ta0.setDuration(ANIM_DURATION_MS);// 设置动画的过渡时间
            // The second image of the row trails the first by two widths, so the pair reads as one
            // endless band.
            TranslateAnimation ta1 = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -2.5f,
                    Animation.RELATIVE_TO_SELF, -0.5f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                    0f);

            ta1.setInterpolator(new LinearInterpolator());// 不停顿
            ta1.setDuration(ANIM_DURATION_MS);// 设置动画的过渡时间
            mImageViewOne0.startAnimation(ta0);
            mImageViewOne1.startAnimation(ta1);
            // Reposting after exactly ANIM_DURATION_MS restarts the slide where it began, giving a
            // seamless loop.
            animHandler.postDelayed(runnable, ANIM_DURATION_MS);
        }

    };
    /**
     * Row two mirrors row one and scrolls leftwards: 0.5 to -1.5 widths for the first image and
     * 2.5 to 0.5 for the second, again two widths apart.
     */
    public Runnable runnable1 = new Runnable() {

        @Override
        public void run() {
            /**
             * 1、构造移动动画
             */
            TranslateAnimation ta0 = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, -1.5f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                    0f);

            ta0.setInterpolator(new LinearInterpolator());// 不停顿
            ta0.setDuration(ANIM_DURATION_MS);// 设置动画的过渡时间
            TranslateAnimation ta1 = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 2.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                    0f);

            ta1.setInterpolator(new LinearInterpolator());// 不停顿
            ta1.setDuration(ANIM_DURATION_MS);// 设置动画的过渡时间
            mImageViewTwo0.startAnimation(ta0);
            mImageViewTwo1.startAnimation(ta1);
            animHandler.postDelayed(runnable1, ANIM_DURATION_MS);
        }

    };
    /**
     * Row three repeats row one's rightward offsets on its own pair, so rows one and three move
     * right while rows two and four move left.
     */
    public Runnable runnable2 = new Runnable() {

        @Override
        public void run() {
            /**
             * 1、构造移动动画
             */
            TranslateAnimation ta0 = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -0.5f,
                    Animation.RELATIVE_TO_SELF, 1.5f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                    0f);

            ta0.setInterpolator(new LinearInterpolator());// 不停顿
            ta0.setDuration(ANIM_DURATION_MS);// 设置动画的过渡时间
            TranslateAnimation ta1 = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -2.5f,
                    Animation.RELATIVE_TO_SELF, -0.5f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                    0f);

            ta1.setInterpolator(new LinearInterpolator());// 不停顿
            ta1.setDuration(ANIM_DURATION_MS);// 设置动画的过渡时间
            mImageViewThree0.startAnimation(ta0);
            mImageViewThree1.startAnimation(ta1);
            animHandler.postDelayed(runnable2, ANIM_DURATION_MS);
        }

    };
    /**
     * Row four repeats row two's leftward offsets on its own pair.
     */
    public Runnable scrollFourRunnable = new Runnable() {

        @Override
        public void run() {
            /**
             * 1、构造移动动画
             */
            TranslateAnimation ta0 = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, -1.5f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                    0f);

            ta0.setInterpolator(new LinearInterpolator());// 不停顿
            ta0.setDuration(ANIM_DURATION_MS);// 设置动画的过渡时间
            TranslateAnimation ta1 = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 2.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                    0f);

            ta1.setInterpolator(new LinearInterpolator());// 不停顿
            ta1.setDuration(ANIM_DURATION_MS);// 设置动画的过渡时间
            imageFourLeft.startAnimation(ta0);
            imageFourRight.startAnimation(ta1);
            animHandler.postDelayed(scrollFourRunnable, ANIM_DURATION_MS);
        }

    };

    /**
     * Length in milliseconds of one strip slide and also the repost delay of each row's loop;
     * changing it alters both together, so the loops stay seamless.
     */
    public static final int ANIM_DURATION_MS = 12000;

    /**
     * Starts a new search round: drops the last match's finish parameters, cancels every pending
     * task and animation, puts the search screen back and schedules the first requestMatch 2 s
     * later. leaveMatchChannel calls it once the server answers the leave report.
     */
    public void resetMatchState() {
        // With finishParams null, leaveMatchChannel and startRandomFinish skip sendGiftSummary
        // until a new robot video starts.
        liveActivity.finishParams = null;
        UserSessionState.sessionParams = null;
        // Clearing all queues stops the retries, countdown ticks, popups and strip loops of the
        // previous round, so none of them fires into the new one.
        popupHandler.removeCallbacksAndMessages(null);
        matchHandler.removeCallbacksAndMessages(null);
        searchHandler.removeCallbacksAndMessages(null);
        timerHandler.removeCallbacksAndMessages(null);
        linkRetryHandler.removeCallbacksAndMessages(null);
        guideHandler.removeCallbacksAndMessages(null);
        cleanupHandler.removeCallbacksAndMessages(null);
        animHandler.removeCallbacksAndMessages(null);
        if (searchNumberText != null) {
            Animation animation = searchNumberText.getAnimation();
            if (animation != null) {
                animation.cancel();
            }
            searchNumberText.clearAnimation();
        }
        if (secondarySearchText != null) {
            Animation animation = secondarySearchText.getAnimation();
            if (animation != null) {
                animation.cancel();
            }
            secondarySearchText.clearAnimation();
        }
        liveActivity.findViewById(R.id.match_anchor_time_parent).setVisibility(View.GONE);
        liveActivity.findViewById(R.id.match_svga_center).setVisibility(View.VISIBLE);
        if (searchNumberText != null) {
            Animation animation = searchNumberText.getAnimation();
            if (animation != null) {
                animation.cancel();
            }
            searchNumberText.clearAnimation();
        }
        if (secondarySearchText != null) {
            Animation animation = secondarySearchText.getAnimation();
            if (animation != null) {
                animation.cancel();
            }
            secondarySearchText.clearAnimation();
        }
        // A fresh round restarts the counter that decides when the timeout dialog shows.
        // matchFailShown is left as it is, so a notice already shown stays suppressed until a
        // match reply succeeds.
        requestCount = 0;
        mParentMatch.setVisibility(View.VISIBLE);
        liveActivity.findViewById(R.id.video_parent).setVisibility(View.GONE);
        liveActivity.findViewById(R.id.robot_live_wait_bg).setVisibility(View.GONE);
        // The top price row for the matched state is only shown to VIP users.
        if (UserStore.isVip()) {
            liveActivity.findViewById(R.id.parent_match_top_price_2).setVisibility(View.VISIBLE);
        } else {
            liveActivity.findViewById(R.id.parent_match_top_price_2).setVisibility(View.GONE);
        }
        // The views are looked up again on each reset; these fields are null before the first
        // call.
        matchPriceText = (TextView) liveActivity.findViewById(R.id.tv_price_match);
        beforePriceText = (TextView) liveActivity.findViewById(R.id.tv_before_price);
        searchNumberText = (TextView) liveActivity.findViewById(R.id.tv_search_number);
        // searchHandler was cleared above, so only this animation's tasks are on it.
        ViewHelper.startSearchAnimation(searchHandler, searchNumberText);
        SVGAImageView svgaBottom = (SVGAImageView) liveActivity.findViewById(R.id.svga_bottom);
        liveActivity.findViewById(R.id.anim_group).setVisibility(View.VISIBLE);
        // All four rows start together; each then reposts itself every 12 s on animHandler.
        animHandler.post(runnable);
        animHandler.post(runnable1);
        animHandler.post(runnable2);
        animHandler.post(scrollFourRunnable);
        svgaBottom.setVisibility(View.VISIBLE);
        SvgaLoader.loadSvgaFromUrlString(AppContextHolder.getContext(), "match_bg_bottom.svga", svgaBottom);
        // The first request goes on timerHandler, not matchHandler, so clearing timerHandler in
        // showLikePanel, showRandomLikeDialog or destroy also cancels it.
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                requestMatch();
            }
        }, 2000);

    }

    /**
     * Plays a matched anchor's recorded video. It builds the peer's parameter map, shows a blurred
     * portrait as a waiting screen, tears down the search UI and starts playback. Only when
     * playback starts does it store the parameters and open the like panel.
     */
    private void startRobotVideo(MatchAnchorBean matchAnchor) {
        // Most values come from the matchAnchor field, which requestMatch sets to this same object
        // right before the call; only randomVideo is read from the argument.
        HashMap params = new HashMap<>();
        params.put("appId", this.matchAnchor.linkAppId);
        params.put("headImg", this.matchAnchor.linKPortraitUrl);
        params.put("nickname", this.matchAnchor.linkName);
        params.put("userId", this.matchAnchor.linkUserId);
        params.put("age", String.valueOf(this.matchAnchor.linkAge));
        params.put("otherUid", this.matchAnchor.linkUid);
        params.put("linkFreeTimeMills", this.matchAnchor.linkFreeTimeMills);
        params.put("grade", this.matchAnchor.grade);
        params.put("price", this.matchAnchor.price);
        params.put("randomVideo", matchAnchor.randomVideo);
        matchCallback.onMatchedFromData(params);
        liveActivity.findViewById(R.id.robot_live_wait_bg).setVisibility(View.VISIBLE);
        CamdyImageView robotIvLiveWaitBg = (CamdyImageView) liveActivity.findViewById(R.id.robot_iv_live_wait_bg);
        SimpleDraweeView cameraView = (SimpleDraweeView) liveActivity.findViewById(R.id.robot_iv_live_wait_camera);
        ImageLoader.loadBlurredImageWithRadius(matchAnchor.linKPortraitUrl, robotIvLiveWaitBg, 3, 10);
        ImageLoader.setResourceImageAutoPlay(R.drawable.iv_match_cemara_en, cameraView);
        // destroy stops the search tasks but not animHandler, so the strip loops keep running
        // until showLikePanel clears them.
        hideParentMatch();
        destroy();
        matchCallback.hideBottomBar();
        // setVoice equal to 1 is passed to playVideo and later picks the voice icon shown once
        // playback starts.
        matchCallback.playVideo(matchAnchor.linkVideoAddress, matchAnchor.setVoice == 1, new CallController.StartListener() {
            @Override
            public void start() {
                EventTracker.getInstance().logEvent("Dorvolio_match_playvideo_success", params);
                liveActivity.findViewById(R.id.robot_live_wait_bg).setVisibility(View.GONE);
                // The start callback stores params on both the activity and UserSessionState; that
                // non-null finishParams is what makes the later leave and finish paths send the
                // gift summary.
                liveActivity.robotVideoStarted = true;
                liveActivity.finishParams = params;
                UserSessionState.sessionParams = params;
                liveActivity.findViewById(R.id.match_iv_left_voice).setVisibility(View.VISIBLE);
                ImageView matchIvLeftVoice = (ImageView) liveActivity.findViewById(R.id.match_iv_left_voice);
                if (matchAnchor.setVoice == 1) {
                    matchIvLeftVoice.setImageResource(R.drawable.iv_match_hadvioce);
                } else {
                    matchIvLeftVoice.setImageResource(R.drawable.iv_match_novioce);
                }
                // showLikePanel must come first: it assigns progressBar and timeTV, which
                // startCountdown in showMatchedView needs, and its fromVideo flag caps the
                // countdown by the video's length.
                showLikePanel(params, true);
                showMatchedView();
            }
        });
    }

    /**
     * Last anchor returned by the server; the like listener reads it to tell a video anchor from a
     * channel anchor.
     */
    MatchAnchorBean matchAnchor;

    /**
     * Asks the server for one anchor and routes the reply. Every failure other than the listed
     * error codes reschedules this method on matchHandler after 3 s, so polling goes on until a
     * match, a final error, a reset, or a VIP user with the pay switch off.
     */
    private void requestMatch() {
        // A retry can fire after the activity closes, so a finishing or destroyed activity ends
        // the polling here.
        if (liveActivity == null || liveActivity.isFinishing() || liveActivity.isDestroyed()) {
            return;
        }
        // isMatching is true from showLikePanel until leaveMatchChannel, so a late retry cannot
        // replace a match already on screen.
        if (isMatching) {
            return;
        }
        // Dropping queued retries keeps this call from running alongside an older scheduled one.
        matchHandler.removeCallbacksAndMessages(null);
        UserBaseAo userBaseAo = new UserBaseAo();
        userBaseAo.userId = UserStore.getRegister(AppContextHolder.getContext()).userInfo.userId;
        // Counts the attempts in this round. From the sixth call on, an open like panel or an open
        // timeout dialog stops polling here; otherwise the dialog is shown once and the request
        // below is still sent.
        requestCount++;
        if (requestCount > 5) {
            if (liveActivity.findViewById(R.id.parent_match_like).getVisibility() == View.VISIBLE) {
                return;
            }
            if (moreThanFiveDialog != null && moreThanFiveDialog.isShowing()) {
                return;
            }
            if (!matchFailShown) {
                moreThanFiveDialog = new MatchTimeoutDialog(liveActivity);
                moreThanFiveDialog.show();
                matchFailShown = true;
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("matchFrom", UserSessionState.currentLabel);
                hashMap.put("failReason", "moreThan5Time");
                hashMap.put("userGold", String.valueOf(UserStore.getGold()));
                hashMap.put("matchCard", String.valueOf(UserSessionState.matchCardNum));
                EventTracker.getInstance().logEvent("Dorvolio_match_failed", hashMap);
            }
        }
        // Every attempt, including the sixth and later ones, is logged with its number.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("requestMatchNum", String.valueOf(requestCount));
        EventTracker.getInstance().logEvent("matchAnchorRequest", hashMap);
        userBaseAo.tracking = UserSessionState.currentLabel;
        // With the pay service's switch off, VIP users get no request and no retry, so polling
        // stops for them.
        if (!ServiceLocator.getService(IPayService.class).isPaySwitch()) {
            if (UserStore.isVip()) {
                return;
            }
        }
        ApiClient.requestMatchAnchor(userBaseAo, new RetrofitCallback<MatchAnchorBean>() {
            @Override
            public void onSuccess(final MatchAnchorBean matchAnchor) {
                // Any reply, even one without a usable anchor, allows the failure notice to show
                // again.
                matchFailShown = false;
                // A video address takes priority: the anchor is treated as a recorded video even
                // if it also carries a cname.
                if (matchAnchor != null && !TextUtils.isEmpty(matchAnchor.linkVideoAddress)) {
                    MatchUiHelper.this.matchAnchor = matchAnchor;
                    liveActivity.findViewById(R.id.video_parent).setVisibility(View.VISIBLE);
                    startRobotVideo(matchAnchor);
                    return;
                }
                // Without a video address, a cname means a live channel; an empty cname is handled
                // like a missing anchor and retried in 3 s.
                if (matchAnchor != null) {
                    MatchUiHelper.this.channel = matchAnchor.cname;
                    MatchUiHelper.this.matchAnchor = matchAnchor;
                    if (!TextUtils.isEmpty(matchAnchor.cname)) {
                        UserStore.getRegister(AppContextHolder.getContext());
                        HashMap<String, String> params = new HashMap<>();
                        params.put("cname", matchAnchor.cname);
                        params.put("linkId", matchAnchor.linkUid);
                        // Stores the channel name and liveId in UserSessionState, outside this
                        // helper.
                        UserSessionState.chatServerHost = matchAnchor.cname;
                        UserSessionState.chatServerPath = matchAnchor.liveId;
                        EventTracker.getInstance().logEvent("matchAnchorSuccess", params);
                        // The activity receives the anchor as a map with token, channel, the
                        // current user's id and the peer's details, tagged with messagefrom set to
                        // match.
                        EventBusBaseData eventBusBaseData = new EventBusBaseData();
                        eventBusBaseData.map = new HashMap<>();
                        eventBusBaseData.map.put("token", matchAnchor.token);
                        eventBusBaseData.map.put("channel", matchAnchor.cname);
                        eventBusBaseData.map.put("uid", "" + UserStore.getRegister(AppContextHolder.getContext()).userInfo.id);
                        eventBusBaseData.map.put("liveId", matchAnchor.liveId);
                        eventBusBaseData.map.put("age", matchAnchor.linkAge);
                        eventBusBaseData.map.put("headImg", matchAnchor.linKPortraitUrl);
                        eventBusBaseData.map.put("otherUid", matchAnchor.linkUid);
                        eventBusBaseData.map.put("userId", matchAnchor.linkUserId);
                        eventBusBaseData.map.put("nickname", matchAnchor.linkName);
                        eventBusBaseData.map.put("appId", matchAnchor.linkAppId);
                        eventBusBaseData.map.put("headImg", matchAnchor.linKPortraitUrl);
                        eventBusBaseData.map.put("linkFreeTimeMills", matchAnchor.linkFreeTimeMills);
                        eventBusBaseData.map.put("messagefrom", "match");
                        liveActivity.onLinkRequest(eventBusBaseData);
                        // Only VIP users see a price, so only they fetch it. For other users the
                        // price labels are hidden, provided resetMatchState has already looked
                        // them up.
                        if (UserStore.isVip()) {
                            fetchLinkPrice(matchAnchor.linkAppId, matchAnchor.linkUserId);
                        } else {
                            if (matchPriceText != null) {
                                matchPriceText.setVisibility(View.GONE);
                                beforePriceText.setVisibility(View.GONE);

                            }
                        }

                        return;
                    } else {
                        matchHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestMatch();
                            }
                        }, 3000);
                        return;
                    }

                } else {
                    matchHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            requestMatch();
                        }
                    }, 3000);
                }
            }


            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                // these codes end matching; any other error retries
                if (code == 30090020 || code == 30090019 || code == 30090021 || code == 30090022) {
                    showMatchFailed();
                    // A final failure is logged with the error code as its reason, together with
                    // the user's gold and match-card count.
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("matchFrom", UserSessionState.currentLabel);
                    hashMap.put("failReason", String.valueOf(code));
                    hashMap.put("userGold", String.valueOf(UserStore.getGold()));
                    hashMap.put("matchCard", String.valueOf(UserSessionState.matchCardNum));
                    EventTracker.getInstance().logEvent("Dorvolio_match_failed", hashMap);
                } else {
                    matchHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            requestMatch();
                        }
                    }, 3000);

                }
            }

            @Override
            public void onNoNetWork() {
                super.onNoNetWork();
                matchHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        requestMatch();
                    }
                }, 3000);
            }

            @Override
            public void onException(Throwable e) {
                super.onException(e);
                matchHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        requestMatch();
                    }
                }, 3000);
            }
        });

    }

    /**
     * Fetches the per-minute price for the given anchor and writes it into linkPrice and both
     * price labels; requestMatch calls it only for VIP users. Only onSuccess writes linkPrice, so
     * a failed fetch leaves it unchanged, and showMatchedView may then show 200.
     */
    private void fetchLinkPrice(String appId, String userId) {
        LinkRequestAo linkRequestAo = new LinkRequestAo();
        linkRequestAo.appId = appId;
        linkRequestAo.userId = userId;
        ApiClient.getLinkPrice(linkRequestAo, new RetrofitCallback<LinkPriceBean>() {
            @Override
            public void onSuccess(LinkPriceBean linkPriceBean) {
                // The reply can arrive after the activity closes; the labels are not touched in
                // that case.
                if (liveActivity == null || liveActivity.isFinishing() || liveActivity.isDestroyed()) {
                    return;
                }
                // This value also becomes the gold threshold the like button checks.
                linkPrice = linkPriceBean.price;
                if (matchPriceText != null) {
                    matchPriceText.setText(linkPrice + " /min");
                    beforePriceText.setText(linkPrice + " /min");

                }


            }
        });
    }

    /**
     * Replaces the search title with a purchase prompt after a final server error. matchFailShown
     * makes it run at most once until a later successful reply clears the flag. It does not
     * reschedule requestMatch, so searching stays stopped.
     */
    private void showMatchFailed() {
        if (matchFailShown) {
            return;
        }
        matchFailShown = true;
        liveActivity.findViewById(R.id.tv_title).setVisibility(View.GONE);
        liveActivity.findViewById(R.id.ll_searchParent).setVisibility(View.GONE);
        liveActivity.findViewById(R.id.tv_matching_dream_girl).setVisibility(View.VISIBLE);
        // The buy row opens the diamond dialog for VIP users, on whichever activity is current and
        // only if that activity is still alive; everyone else gets the VIP dialog.
        View buyLine = liveActivity.findViewById(R.id.tv_buy_line_parent);
        buyLine.setVisibility(View.VISIBLE);
        buyLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserStore.isVip()) {
                    if (AppActivityManager.getInstance().getCurrentActivity() != null && !AppActivityManager.getInstance().getCurrentActivity().isDestroyed() && !AppActivityManager.getInstance().getCurrentActivity().isFinishing()) {
                        ServiceLocator.getService(DorvolioService.class).getDiamondDialog(AppActivityManager.getInstance().getCurrentActivity(), null).show();
                    }
                } else {
                    ServiceLocator.getService(DorvolioService.class).getVipDialog(liveActivity, 11, null).show();
                }
            }
        });
    }

    /**
     * Attempts made in the current search round; resetMatchState resets it to 0 and requestMatch
     * reads it.
     */
    public int requestCount = 0;
    int matchRound = 0;

    /**
     * Opens the service's random-finish screen for the current peer and finishes this activity
     * once that screen reports back; with no peer user it does nothing. finishParams is passed
     * along and, when set, triggers sendGiftSummary before finishing.
     */
    public void startRandomFinish() {
        if (matchCallback.getPeerUser() != null) {
            UserInfoBean peerUser = matchCallback.getPeerUser();
            ServiceLocator.getService(DorvolioService.class).startGoRandomFinishActivity(peerUser.userId, peerUser.appId, liveActivity, liveActivity.finishParams, true, new Callback() {
                @Override
                public void onFinished() {
                    liveActivity.randomReturnEnabled = false;
                    if (liveActivity.finishParams != null) {
                        liveActivity.sendGiftSummary();
                    }
                    liveActivity.finish();
                }
            });
        }
    }

    public void hideParentMatch() {
        mParentMatch.setVisibility(View.GONE);
    }

    private HashMap<String, String> linkParams;

    /**
     * Moves from searching to the matched state. It sets isMatching so polling stops and fast
     * links are allowed, derives the countdown length, cancels pending search work, fills the like
     * panel with both users and binds its buttons. params supplies linkFreeTimeMills, headImg,
     * nickname and otherUid; startRobotVideo calls it with fromVideo true.
     */
    public void showLikePanel(HashMap<String, String> params, boolean fromVideo) {
        // isLinking is cleared so a new like can start a fast link.
        isMatching = true;
        isLinking = false;
        this.linkParams = params;
        String linkFreeTimeMills = params.get("linkFreeTimeMills");
        // The countdown starts at 15 s. A parsable linkFreeTimeMills replaces both time and
        // secondState; for example, "20000" gives 20. If the value fails to parse, secondState
        // keeps its earlier value.
        time = 15;
        try {
            time = Integer.parseInt(linkFreeTimeMills) / 1000;
            secondState = Integer.parseInt(linkFreeTimeMills) / 1000;
        } catch (Exception e) {
        }
        // For a video match the countdown follows the player instead: its time divided by 1000,
        // capped at matchVideoTime from app config (15 when missing or unparsable). A player time
        // of 40000 gives 40, which is capped to 15; 9000 gives 9.
        if (matchCallback.getVideoPlayer() != null && fromVideo) {
            int i = 15;
            String matchVideoTime;
            try {
                matchVideoTime = ServiceLocator.getService(DorvolioService.class).getAppConfigByKey("matchVideoTime");
                i = Integer.parseInt(matchVideoTime);
            } catch (Exception e) {
            }


            time = (int) (matchCallback.getVideoPlayer().getTime() / 1000);
            if (time > i) {
                time = i;
            }
        }
        // Pending search retries, tick messages and popups from any earlier state are dropped
        // before the panel is shown.
        matchHandler.removeCallbacksAndMessages(null);
        searchHandler.removeCallbacksAndMessages(null);
        timerHandler.removeCallbacksAndMessages(null);
        popupHandler.removeCallbacksAndMessages(null);
        linkRetryHandler.removeCallbacksAndMessages(null);
        timerRunning = false;
        liveActivity.findViewById(R.id.parent_match_like).setVisibility(View.VISIBLE);
        if (UserStore.isVip()) {
            liveActivity.findViewById(R.id.parent_match_top_price).setVisibility(View.VISIBLE);
        } else {
            liveActivity.findViewById(R.id.parent_match_top_price).setVisibility(View.GONE);
        }
        // progressBar and timeTV must be set before startCountdown runs.
        progressBar = (RoundnessProgressBar) liveActivity.findViewById(R.id.rounProgressBarlike);
        timeTV = (TextView) liveActivity.findViewById(R.id.match_tv_time_down);
        timeTV.setVisibility(View.VISIBLE);
        liveActivity.findViewById(R.id.parent_live_top_z).setVisibility(View.GONE);
        matchCallback.hideBottomBar();
        String headImg = params.get("headImg");
        String nickname = params.get("nickname");
        // The peer's uid is kept for leaveMatchChannel, which reports it and removes that peer's
        // remote video.
        uid = params.get("otherUid");
        ImageView ivLikeLeft = (ImageView) liveActivity.findViewById(R.id.iv_like_left);
        ImageView ivLikeRight = (ImageView) liveActivity.findViewById(R.id.iv_like_right);
        TextView tvLikeLeft = (TextView) liveActivity.findViewById(R.id.tv_like_left);
        TextView tvLikeRight = (TextView) liveActivity.findViewById(R.id.tv_like_right);
        ImageLoader.loadImage(ivLikeLeft, headImg);
        tvLikeLeft.setText(nickname);
        // The right side shows the logged-in user's own portrait and name from the stored
        // registration.
        UserInfoBean userInfoBean = UserStore.getRegister(AppContextHolder.getContext()).userInfo;
        ImageLoader.loadImage(ivLikeRight, userInfoBean.headImg);
        tvLikeRight.setText(userInfoBean.nickname);
        bindLikeButtons(params);
        // A match arriving while the timeout dialog is open closes the dialog.
        if (moreThanFiveDialog != null && moreThanFiveDialog.isShowing()) {
            moreThanFiveDialog.dismiss();
        }
        SVGAImageView svgaBottom = (SVGAImageView) liveActivity.findViewById(R.id.svga_bottom);
        // Clearing animHandler ends the four strip loops, and the strips are hidden along with
        // anim_group.
        animHandler.removeCallbacksAndMessages(null);
        svgaBottom.setVisibility(View.INVISIBLE);
        liveActivity.findViewById(R.id.anim_group).setVisibility(View.GONE);
        // Non-VIP users see the voice icon, which opens startRandomFinish when tapped.
        if (UserStore.isVip()) {
            liveActivity.findViewById(R.id.match_iv_left_voice).setVisibility(View.GONE);
        } else {
            liveActivity.findViewById(R.id.match_iv_left_voice).setVisibility(View.VISIBLE);
        }
        SVGAImageView matchSvgaDotLeftRight = (SVGAImageView) liveActivity.findViewById(R.id.svga_dot_left_right);
        SvgaLoader.loadSvgaFromUrlString(AppContextHolder.getContext(), "svga_dot_left_right.svga", matchSvgaDotLeftRight);
    }

    /**
     * Starts the matched presentation: counts this match, starts the countdown, removes the
     * waiting view, and schedules the popups, price labels and guide. It relies on showLikePanel
     * having run first.
     */
    public void showMatchedView() {
        // Each matched view adds one and showRandomLikeDialog sets it back to 0; from the third
        // unliked match on, the next button sends VIP users to the popular dialog.
        UserSessionState.pendingRequestCount++;

        liveActivity.findViewById(R.id.match_anchor_time_parent).setVisibility(View.VISIBLE);
        startCountdown();
        liveActivity.findViewById(R.id.live_beforelike_wait_bg).setVisibility(View.GONE);
        // cameraView is set by showWaitingView and is still null if that never ran.
        if (cameraView != null) {
            cameraView.clearAnimation();
        }
        liveActivity.findViewById(R.id.match_iv_connection).setVisibility(View.GONE);
        liveActivity.findViewById(R.id.match_iv_left_wait_head).setVisibility(View.GONE);
        SVGAImageView matchSvgaCenter = (SVGAImageView) liveActivity.findViewById(R.id.match_svga_center);
        SvgaLoader.loadSvgaFromUrlString(AppContextHolder.getContext(), "svga_match_like_jump.svga", matchSvgaCenter);
        // The one-time guide appears at the first matched view while its preference still holds
        // the default.
        showGuideOnce();
        // nextInt(4) gives 0 to 3, so this delay is 3000 to 6000 ms; adding 2000 below makes the
        // like animation appear between 5 and 8 s after the match.
        int timesecond = (new Random().nextInt(4) + 3) * 1000;
        // The view appears first, its animation loads 1.1 s later, and it is hidden again 5 s
        // after that; all three steps sit on popupHandler, so a reset cancels any that are still
        // pending.
        popupHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final SVGAImageView svgaLeftLike = (SVGAImageView) liveActivity.findViewById(R.id.match_svga_left_like);
                svgaLeftLike.setVisibility(View.VISIBLE);
                popupHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SvgaLoader.loadSvgaFromUrlString(AppContextHolder.getContext(), "anchor_likeyou.svga", svgaLeftLike);
                        popupHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                svgaLeftLike.setVisibility(View.GONE);
                            }
                        }, 5000);
                    }
                }, 1100);

            }
        }, timesecond + 2000);

        if (UserStore.isVip()) {
            liveActivity.findViewById(R.id.match_parent_popguide_isvip).setVisibility(View.VISIBLE);
            liveActivity.findViewById(R.id.parent_match_top_price_2).setVisibility(View.VISIBLE);
        } else {
            liveActivity.findViewById(R.id.match_tv_popguide).setVisibility(View.VISIBLE);
            liveActivity.findViewById(R.id.parent_match_top_price_2).setVisibility(View.GONE);
        }
        TextView matchTvPrice = (TextView) liveActivity.findViewById(R.id.match_tv_price);
        TextView tvPriceMatchd = (TextView) liveActivity.findViewById(R.id.tv_price_match_2);
        // A price that was never fetched (a non-VIP user, or a fetch not yet returned) is shown as
        // 200, and linkPrice keeps that value.
        if (linkPrice == 0) {
            linkPrice = 200;

        }
        matchTvPrice.setText(linkPrice + "/min");
        tvPriceMatchd.setText(linkPrice + "/min");
        // This hide is posted on timerHandler, so clearing timerHandler also cancels it.
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                liveActivity.findViewById(R.id.match_tv_popguide).setVisibility(View.GONE);
                liveActivity.findViewById(R.id.match_parent_popguide_isvip).setVisibility(View.GONE);
            }
        }, 10000);

    }

    /**
     * Wires the like controls, the next button, the voice icon, the gold panel and the top close
     * button, all reading the same likeParams. The centre animation and both prompts share one
     * like listener.
     */
    private void bindLikeButtons(final HashMap<String, String> likeParams) {
        View.OnClickListener likeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().logEvent("Dorvolio_like_random", likeParams);
                // Non-VIP users always go to the like dialog, and the like is logged as failed for
                // them.
                if (!UserStore.isVip()) {
                    showRandomLikeDialog(likeParams);
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("userGold", String.valueOf(UserStore.getGold()));
                    hashMap.put("matchCard", String.valueOf(UserSessionState.matchCardNum));
                    hashMap.put("from", UserSessionState.currentLabel);
                    EventTracker.getInstance().logEvent("Dorvolio_match_like_failed", hashMap);
                    return;
                }

                // A VIP user whose gold is below linkPrice may instead get a call from the robot
                // flow; for example, gold 150 with linkPrice 200 takes this branch.
                if (UserStore.getGold() < linkPrice) {
                    robotACallFromStatusAndSelfCall(likeParams.get("otherUid"));
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("userGold", String.valueOf(UserStore.getGold()));
                    hashMap.put("matchCard", String.valueOf(UserSessionState.matchCardNum));
                    hashMap.put("from", UserSessionState.currentLabel);
                    EventTracker.getInstance().logEvent("Dorvolio_match_like_failed", hashMap);
                    return;
                }
                // With enough gold, a channel anchor (no video address, or no anchor stored) gets
                // a fast link request.
                if (matchAnchor == null || TextUtils.isEmpty(matchAnchor.linkVideoAddress)) {
                    sendFastLink(likeParams);
                    return;
                }
                if (UserStore.getGold() < linkPrice) {
                    ServiceLocator.getService(DorvolioService.class).getDiamondDialog(liveActivity, null).show();
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("userGold", String.valueOf(UserStore.getGold()));
                    hashMap.put("matchCard", String.valueOf(UserSessionState.matchCardNum));
                    hashMap.put("isRobot", "true");
                    hashMap.put("from", UserSessionState.currentLabel);
                    EventTracker.getInstance().logEvent("Dorvolio_match_like_failed", hashMap);
                    return;
                }
                // A VIP user with enough gold who likes a recorded-video anchor ends the activity
                // with result 101.
                liveActivity.leaveRequested = true;
                liveActivity.setResult(101);
                liveActivity.finish();
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("userGold", String.valueOf(UserStore.getGold()));
                hashMap.put("matchCard", String.valueOf(UserSessionState.matchCardNum));
                hashMap.put("isRobot", "else");
                hashMap.put("from", UserSessionState.currentLabel);
                EventTracker.getInstance().logEvent("Dorvolio_match_like_failed", hashMap);
            }
        };
        liveActivity.findViewById(R.id.match_svga_center).setOnClickListener(likeListener);
        liveActivity.findViewById(R.id.match_tv_popguide).setOnClickListener(likeListener);
        liveActivity.findViewById(R.id.match_parent_popguide_isvip).setOnClickListener(likeListener);
        // A user short of gold for matchPrice and holding no match cards cannot skip; anyone else
        // stops the video and leaves the channel to start a new round.
        liveActivity.findViewById(R.id.match_parent_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A match card lets the user skip even with too little gold.
                if (UserStore.getGold() < UserSessionState.matchPrice) {
                    if (UserSessionState.matchCardNum == 0) {
                        if (!UserStore.isVip()) {
                            startRandomFinish();
                        } else {
                            ServiceLocator.getService(DorvolioService.class).getDiamondDialog(liveActivity, null).show();
                        }
                        return;
                    }

                }
                VideoPlayer videoPlayer = matchCallback.getVideoPlayer();
                if (videoPlayer != null) {
                    videoPlayer.stop();
                }
                // From the third unliked match on, VIP users get the popular dialog instead of
                // another round.
                if (UserSessionState.pendingRequestCount >= 3 && UserStore.isVip()) {
                    ServiceLocator.getService(DorvolioService.class).getRandomToPopularDialog(liveActivity).show();
                    return;
                }
                // leaveMatchChannel reports the leave and runs resetMatchState when the reply
                // arrives.
                leaveMatchChannel();
                EventTracker.getInstance().logEvent("Dorvolio_skip_random", likeParams);


            }
        });
        liveActivity.findViewById(R.id.match_iv_left_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRandomFinish();
            }
        });
        liveActivity.findViewById(R.id.match_bottom_parent_gold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceLocator.getService(DorvolioService.class).getDiamondDialog(liveActivity, null).show();
            }
        });
        liveActivity.findViewById(R.id.match_iv_top_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                liveActivity.leaveRequested = true;
                liveActivity.finish();
            }
        });

    }


    /**
     * Decides whether the robot with this otherUid calls the user. While the database holds fewer
     * than robotAcallNum (default 2) calls for that uid, a roll of 0 to 99 is compared with
     * robotACallFromStatusAndSelfCall (default 80); otherwise the diamond dialog opens.
     */
    public void robotACallFromStatusAndSelfCall(String otherUid) {
        DBService dbService = ServiceLocator.getService(DBService.class);
        int bean = dbService.queryRobotLinkBeanNum(otherUid);
        String robotAcallNum = ServiceLocator.getService(DorvolioService.class).getAppConfigByKey("robotAcallNum");
        int num = 2;
        try {
            num = Integer.parseInt(robotAcallNum);
        } catch (Exception ignored) {
        }
        if (bean < num) {
            String robotACallPropability = ServiceLocator.getService(DorvolioService.class).getAppConfigByKey("robotACallFromStatusAndSelfCall");
            int pro = 80;
            int z = 0;
            // The roll is taken first, so an unparsable probability keeps the roll and the default
            // of 80.
            try {
                z = new Random().nextInt(100);
                pro = Integer.parseInt(robotACallPropability);
            } catch (Exception ignored) {

            }
            // z <= pro passes for pro + 1 of the 100 values: with pro 80, rolls 0 to 80 succeed,
            // 81 chances in 100, and pro 99 or more always passes.
            if (z <= pro) {
                goLiveActivityByARobot(otherUid);
            } else {
                ServiceLocator.getService(DorvolioService.class).getDiamondDialog(liveActivity, null).show();
            }
        } else {
            ServiceLocator.getService(DorvolioService.class).getDiamondDialog(liveActivity, null).show();
        }


    }

    /**
     * Loads the robot's profile. A successful reply records one call for otherUid in the database,
     * so the limit above counts it, then closes this activity and starts the robot's live screen
     * with its private video and portrait.
     */
    private void goLiveActivityByARobot(final String otherUid) {
        VsUserAo ao = new VsUserAo();
        ao.vsId = otherUid;
        ApiClient.getUserInfo(ao, new RetrofitCallback<UserInfoBean>() {
            @Override
            public void onSuccess(UserInfoBean userInfoBean) {
                ServiceLocator.getService(DBService.class).insertRobotLinkBean(otherUid);
                liveActivity.leaveRequested = true;
                liveActivity.finish();
                ServiceLocator.getService(IArgoraService.class).startLiveFromRobot(AppContextHolder.getContext(), otherUid, userInfoBean.privateVideoUrl, userInfoBean.headImg, false, "", "", "");
            }
        });

    }

    /**
     * Resets the unliked-match count, hides the prompts and, on the next loop turn, shows the like
     * dialog; what happens after the dialog closes depends on VIP status.
     */
    private void showRandomLikeDialog(final HashMap<String, String> likeParams) {
        UserSessionState.pendingRequestCount = 0;
        final String headImg = likeParams.get("headImg");
        final String nickname = likeParams.get("nickname");
        timerHandler.removeCallbacksAndMessages(null);
        popupHandler.removeCallbacksAndMessages(null);
        liveActivity.findViewById(R.id.match_tv_popguide).setVisibility(View.GONE);
        liveActivity.findViewById(R.id.match_parent_popguide_isvip).setVisibility(View.GONE);

        // Posting with a 0 delay defers the dialog until the current click or network callback
        // returns, and the activity check drops it if the screen closed in between.
        popupHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (liveActivity.isFinishing() || liveActivity.isDestroyed()) {
                    return;
                }
                liveActivity.findViewById(R.id.match_svga_center).setVisibility(View.GONE);
                final LikeMatchDialog cancelCallDialog = new LikeMatchDialog(liveActivity, headImg, nickname);
                cancelCallDialog.show();
                cancelCallDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // For non-VIP users the like is reported, then a roll against
                        // dorvolio_match_probability (default 80, same rule as the robot call)
                        // chooses between the anchor's live screen and the random-finish screen.
                        if (!UserStore.isVip()) {
                            reportRobotLike(likeParams);
                            String dorvolio_match_probability = ServiceLocator.getService(DorvolioService.class).getAppConfigByKey("dorvolio_match_probability");
                            int pro = 80;
                            int z = 0;
                            try {
                                z = new Random().nextInt(100);
                                pro = Integer.parseInt(dorvolio_match_probability);
                            } catch (Exception ignored) {

                            }
                            // On success this activity closes and the live screen opens for
                            // otherUid, with currentLabel set before the switch.
                            if (z <= pro) {
                                liveActivity.leaveRequested = true;
                                liveActivity.finish();
                                UserSessionState.currentLabel = "FromDorvolioStyleMatchUIHelper";
                                ServiceLocator.getService(IArgoraService.class).goLiveActivity(liveActivity, likeParams.get("otherUid"), "FromDorvolioStyle");
                                return;
                            }
                            startRandomFinish();
                        } else {
                            // VIP users stay on this screen: search work is cancelled, the like
                            // panel gives way to the live layout and bottom bar, the prices
                            // refresh and the remote view moves into its fragment.
                            matchHandler.removeCallbacksAndMessages(null);
                            searchHandler.removeCallbacksAndMessages(null);
                            timerHandler.removeCallbacksAndMessages(null);
                            liveActivity.findViewById(R.id.parent_match_like).setVisibility(View.GONE);
                            liveActivity.findViewById(R.id.parent_live_top_z).setVisibility(View.VISIBLE);
                            liveActivity.findViewById(R.id.live_wait_bg).setVisibility(View.GONE);
                            liveActivity.findViewById(R.id.iv_z_bg).setVisibility(View.GONE);
                            liveActivity.findViewById(R.id.iv_z_bg_black).setVisibility(View.GONE);
                            matchCallback.showBottomBar();
                            if (UserStore.isVip()) {
                                liveActivity.findViewById(R.id.parent_match_top_price).setVisibility(View.VISIBLE);
                            } else {
                                liveActivity.findViewById(R.id.parent_match_top_price).setVisibility(View.GONE);
                            }
                            // matchPriceText and beforePriceText are the views looked up in
                            // resetMatchState.
                            matchPriceText.setText(linkPrice + " /min");
                            beforePriceText.setText(linkPrice + " /min");
                            liveActivity.moveRemoteToFragment();
                        }

                    }
                });
            }
        }, 0);
    }


    /**
     * Sends a user_like_robot event for the current user, with the robot's appId and otherUid as a
     * JSON extra; the reply is not used.
     */
    private void reportRobotLike(HashMap<String, String> likeParams) {
        RegisterBean registerBean = UserStore.getRegister(AppContextHolder.getContext());
        UserInfoBean userInfo = registerBean.userInfo;
        DorvolioAppEventInformAo ao = new DorvolioAppEventInformAo();
        ao.appId = userInfo.appId;
        ao.userId = registerBean.userInfo.userId;
        ao.event = "user_like_robot";
        HashMap<String, String> map = new HashMap<>();
        map.put("robotAppId", likeParams.get("appId"));
        map.put("robotUid", likeParams.get("otherUid"));
        ao.extra = new Gson().toJson(map);

        ApiClient.reportAppEvent(ao, new RetrofitCallback<Object>() {
            @Override
            public void onSuccess(Object o) {

            }
        });

    }

    /**
     * Asks the server for a fast link to the liked anchor and opens the like dialog on success.
     * isLinking allows only one request at a time, and failures retry after 1 s for as long as
     * isMatching stays true.
     */
    private void sendFastLink(final HashMap<String, String> likeParams) {
        if (liveActivity == null || liveActivity.isDestroyed() || liveActivity.isFinishing() || !isMatching)
            return;
        // A tap while a request is pending is ignored.
        if (isLinking) {
            return;
        }
        isLinking = true;
        String channel = likeParams.get("channel");
        String appId = likeParams.get("appId");
        String userId = likeParams.get("userId");
        FainLinkAo fainLinkAo = new FainLinkAo();
        fainLinkAo.cname = channel;
        UserInfoBean userInfoBean = UserStore.getRegister(AppContextHolder.getContext()).userInfo;
        fainLinkAo.userId = userInfoBean.userId;
        fainLinkAo.linkAppId = appId;
        fainLinkAo.linkUserId = userId;
        ApiClient.fastLink(fainLinkAo, new RetrofitCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                showRandomLikeDialog(likeParams);
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                // isLinking is cleared only inside the delayed retry, so taps during the 1 s wait
                // are ignored too; leaveMatchChannel ends the chain by clearing isMatching.
                linkRetryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isLinking = false;
                        if (likeParams != null && isMatching) {
                            sendFastLink(likeParams);
                        }
                    }
                }, 1000);
            }

            @Override
            public void onException(Throwable e) {
                super.onException(e);
                linkRetryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isLinking = false;
                        if (likeParams != null && isMatching) {
                            sendFastLink(likeParams);
                        }
                    }
                }, 1000);
            }

            @Override
            public void onNoNetWork() {
                super.onNoNetWork();
                linkRetryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isLinking = false;
                        if (likeParams != null && isMatching) {
                            sendFastLink(likeParams);
                        }
                    }
                }, 1000);
            }
        });
    }

    /**
     * True from showLikePanel until leaveMatchChannel; it blocks requestMatch and allows
     * sendFastLink.
     */
    private boolean isMatching;

    /**
     * Ends the current match: stops fast-link retries, leaves the RTC channel, reports the leave
     * to the server and clears the panel. The server reply, success or error, triggers
     * sendGiftSummary when finishParams exist, then resetMatchState if the activity is still
     * alive. A user short of gold with no match cards is sent out with result 101 instead.
     */
    public void leaveMatchChannel() {
        isMatching = false;

        ((IArgoraServiceImp) ServiceLocator.getService(IArgoraService.class)).rtcEngine().leaveChannel();

        UserInfoBean userInfoBean = UserStore.getRegister(AppContextHolder.getContext()).userInfo;
        AppCallBackAo ao = new AppCallBackAo();
        ao.userId = userInfoBean.userId;
        // An empty activity channel leaves cname unset in the report.
        if (!TextUtils.isEmpty(liveActivity.channel)) {
            ao.cname = liveActivity.channel;
        }
        ao.uid = uid;
        ao.eventType = String.valueOf(2);
        ApiClient.appCallBack(ao, new RetrofitCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                // The gift summary is sent before the liveness check, so it runs even if the
                // activity has closed.
                if (liveActivity.finishParams != null) {
                    liveActivity.linkMessageSent = false;
                    liveActivity.sendGiftSummary();
                }
                if (liveActivity == null || liveActivity.isDestroyed() || liveActivity.isFinishing()) {
                    return;
                }
                resetMatchState();
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                if (liveActivity.finishParams != null) {
                    liveActivity.linkMessageSent = false;
                    liveActivity.sendGiftSummary();
                }
                if (liveActivity == null || liveActivity.isDestroyed() || liveActivity.isFinishing()) {
                    return;
                }
                resetMatchState();
            }
        });
        // These flags and the panel are reset right away, before the server replies.
        liveActivity.linkHandled = false;
        liveActivity.joinRequested = false;
        liveActivity.findViewById(R.id.parent_match_like).setVisibility(View.GONE);
        // A non-numeric uid is skipped rather than failing the leave.
        if (!TextUtils.isEmpty(uid)) {
            try {
                liveActivity.removeRemoteVideo(Integer.parseInt(uid));
            } catch (Exception e) {
            }
        }
        // Calling finish here makes isFinishing return true, so the reply callback later skips
        // resetMatchState.
        if (UserStore.getGold() < UserSessionState.matchPrice) {
            if (UserSessionState.matchCardNum == 0) {
                liveActivity.leaveRequested = true;
                liveActivity.setResult(101);
                liveActivity.finish();
                return;
            }

        }

    }


    /**
     * Seconds left on the countdown; showLikePanel sets it, and each MSG_COUNTDOWN tick lowers it
     * by one.
     */
    private int time = 15;
    /**
     * Seconds the progress ring takes to fill; it is set only from linkFreeTimeMills, never from
     * the video length.
     */
    private int secondState = 15;
    /**
     * Runs both timers on one queue. Each progress tick adds 1 until the ring reaches 100, with
     * secondState × 10 ms between ticks, so 15 gives 150 ms steps and about 15 s to fill. Each
     * countdown tick lowers time and shows it, once per second, and at 0 finishes the activity.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS_UPDATE:
                    int progress = progressBar.getProgress();
                    progressBar.setProgress(progress);
                    progressBar.setProgress(progress + 1);
                    if (progressBar.getProgress() < 100) {
                        // With secondState 20, ticks come every 200 ms, and 100 ticks fill the
                        // ring in about 20 s.
                        timerHandler.sendEmptyMessageDelayed(MSG_PROGRESS_UPDATE, secondState * 10);
                    }
                    break;
                case MSG_COUNTDOWN:
                    // The first tick lowers time before showing it, so a 15 s countdown shows
                    // 00:14 at once.
                    time--;
                    if (time >= 10) {
                        // Values of 10 and up print directly and smaller ones get a leading zero,
                        // so 9 shows as 00:09.
                        timeTV.setText("00:" + time);
                    } else {
                        timeTV.setText("00:0" + time);
                    }
                    if (time > 0) {
                        timerHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                    } else {
                        // Reaching 0 closes the activity without setting leaveRequested.
                        liveActivity.finish();
                    }
                    break;
            }
        }
    };
    private boolean timerRunning = false;
    RoundnessProgressBar progressBar;
    /**
     * The two what codes tell progress ticks from countdown ticks in handleMessage.
     */
    private static final int MSG_PROGRESS_UPDATE = 0x110;
    private static final int MSG_COUNTDOWN = 0x120;
    TextView timeTV;

    /**
     * Starts both timers together, unless progressBar is still null because showLikePanel has not
     * run. Each message reposts itself, so a second call without clearing timerHandler runs two
     * chains of each.
     */
    public void startCountdown() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            timerHandler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
            timerHandler.sendEmptyMessage(MSG_COUNTDOWN);

        }
    }


    /**
     * Cancels the search-text animations and every queue except animHandler; startRobotVideo uses
     * it to stop search work while the strips keep moving.
     */
    public void destroy() {
        if (searchNumberText != null) {
            Animation animation = searchNumberText.getAnimation();
            if (animation != null) {
                animation.cancel();
            }
            searchNumberText.clearAnimation();
        }
        if (secondarySearchText != null) {
            Animation animation = secondarySearchText.getAnimation();
            if (animation != null) {
                animation.cancel();
            }
            secondarySearchText.clearAnimation();
        }
        popupHandler.removeCallbacksAndMessages(null);
        matchHandler.removeCallbacksAndMessages(null);
        searchHandler.removeCallbacksAndMessages(null);
        timerHandler.removeCallbacksAndMessages(null);
        linkRetryHandler.removeCallbacksAndMessages(null);
        guideHandler.removeCallbacksAndMessages(null);
        cleanupHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Shows a waiting layer for the peer in params: its headImg blurred as both background and
     * left portrait, a camera animation and the connection icon. showMatchedView removes all of
     * it.
     */
    public void showWaitingView(HashMap<String, String> params) {
        liveActivity.findViewById(R.id.live_beforelike_wait_bg).setVisibility(View.VISIBLE);
        cameraView = (SimpleDraweeView) liveActivity.findViewById(R.id.iv_live_beforelike_wait_camera);
        ImageLoader.setResourceImageAutoPlay(R.drawable.iv_match_cemara_en, cameraView);
        CamdyImageView imageView2 = (CamdyImageView) liveActivity.findViewById(R.id.iv_live_beforelike_wait_bg);
        ImageLoader.loadBlurredImageWithRadius(params.get("headImg"), imageView2, 3, 10);

        liveActivity.findViewById(R.id.match_iv_left_wait_head).setVisibility(View.VISIBLE);
        CamdyImageView imageView3 = (CamdyImageView) liveActivity.findViewById(R.id.match_iv_left_wait_head);
        ImageLoader.loadBlurredImageWithRadius(params.get("headImg"), imageView3, 3, 10);
        liveActivity.findViewById(R.id.match_iv_connection).setVisibility(View.VISIBLE);

    }

    /**
     * Set by showWaitingView; showMatchedView clears its animation when it is non-null.
     */
    public SimpleDraweeView cameraView;
    /**
     * The peer's uid from showLikePanel's otherUid; leaveMatchChannel reports it and removes that
     * peer's video.
     */
    private String uid;
    /**
     * True while a fast link request or its scheduled retry is pending.
     */
    boolean isLinking = false;

    /**
     * Shows the guide overlay only while the firstIntoMatchKey preference still holds its default
     * of true, and hides it after 5 s or on a tap.
     */
    private void showGuideOnce() {
        if (PrefUtils.getBoolean(AppContextHolder.getContext(), PreferenceKeys.firstIntoMatchKey, true)) {
            guideHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    liveActivity.findViewById(R.id.match_meng_view).setVisibility(View.GONE);
                    liveActivity.findViewById(R.id.match_svga_guide).setVisibility(View.GONE);
                }
            }, 5000);
            liveActivity.findViewById(R.id.match_meng_view).setVisibility(View.VISIBLE);
            ImageView matchSvgaView = (ImageView) liveActivity.findViewById(R.id.match_svga_guide);
            matchSvgaView.setVisibility(View.VISIBLE);
            // The flag is cleared at once, so the guide does not come back even if the user leaves
            // before it hides.
            PrefUtils.putBoolean(AppContextHolder.getContext(), PreferenceKeys.firstIntoMatchKey, false);
            // Tapping either part hides both and cancels the 5 s hide.
            liveActivity.findViewById(R.id.match_meng_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    liveActivity.findViewById(R.id.match_meng_view).setVisibility(View.GONE);
                    liveActivity.findViewById(R.id.match_svga_guide).setVisibility(View.GONE);
                    guideHandler.removeCallbacksAndMessages(null);

                }
            });
            liveActivity.findViewById(R.id.match_svga_guide).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    liveActivity.findViewById(R.id.match_meng_view).setVisibility(View.INVISIBLE);
                    liveActivity.findViewById(R.id.match_svga_guide).setVisibility(View.INVISIBLE);
                    guideHandler.removeCallbacksAndMessages(null);
                }
            });

        }


    }

}
