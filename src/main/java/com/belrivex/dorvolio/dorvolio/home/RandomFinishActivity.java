/*
 * Shows one profile, parsed from the "myItem" intent extra, as a full-screen card. The card either
 * plays the profile's secret videos in sequence, cycles its cover images every 3 seconds, or shows
 * a single static image. afterInject picks the mode in STATUS, builds a segmented progress bar
 * (llParent plus viewList, one segment per item) and starts the VideoPlayer through
 * createVideoViewThenAdd or a CountDownTimer through startListener. playerPosition is shared by
 * the arrow taps, the player's finish callback and the cover timer, and it indexes both the media
 * list and the bar segments. The call, match and message actions pause playback and resume it from
 * dialog dismiss callbacks, while onStop, onRestart and onDestroy stop, re-prepare and release the
 * player and timer.
 */
package com.belrivex.dorvolio.dorvolio.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dynamicload.framework.context.AppContextHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.ixnoria.live.player.api.PlayerStateListener;
import com.ixnoria.live.player.api.VideoPlayer;
import com.opensource.svgaplayer.SVGAImageView;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.belrivex.service.agora.IArgoraService;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.pay.PayStatus;
import com.belrivex.service.pay.IPayService;
import com.belrivex.service.rongim.IRongIMService;
import com.belrivex.service.dorvolio.DorvolioService;
import com.belrivex.dorvolio.common.AppActivityManager;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.base.BaseActivity;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.svga.SvgaLoader;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.ImageLoader;
import com.belrivex.dorvolio.common.util.JsonUtils;
import com.belrivex.dorvolio.common.util.LevelIconHelper;
import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.dorvolio.common.util.ScreenUtils;
import com.belrivex.dorvolio.dorvolio.ActivityLauncher;
import com.belrivex.dorvolio.dorvolio.R;
import com.belrivex.dorvolio.dorvolio.dialog.DownWafaDialog;
import com.belrivex.dorvolio.dorvolio.dialog.RandomPopularDialog;
import com.belrivex.dorvolio.dorvolio.helper.MatchCardHelper;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioGoddessDetail;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioSecretPicBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RandomFinishActivity extends BaseActivity {
    /**
     * Last player position in ms, sampled by the progress runnable every 100 ms; onRestart seeks
     * back to it after preparing the URL again.
     */
    public long currentPositionMs;
    /**
     * Holds the progress segments; it is assigned only by playVideoAndShowUI or initCoverProgress,
     * so it stays null in the single-image mode.
     */
    public LinearLayout llParent;
    /**
     * Pixel width of one progress segment. For example, a 1080 px screen at density 3 with 3 items
     * gives (1080 - 96 - 2*12) / 3 = 320.
     */
    public int viewWidth;
    protected VideoPlayer mVideoPlayer;
    SimpleDraweeView simpleDraweeView_video_stop;
    /**
     * Chosen once in afterInject; startListener branches on it to poll the player or run the cover
     * timer, and the VIP dialog's dismiss listener starts video only when it is 2.
     */
    private int STATUS = 0;//0 显示头像 1 显示图集 2 显示视频
    /**
     * Main-looper handler that runs all progress polling and UI posts;
     * removeCallbacksAndMessages(null) drops every pending tick, which is how playback pauses stop
     * the bar.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    public String Tag = "RandomFinishActivity";
    // 0 - n的数字, 记录当前进度条视频index（包括视频_和图片模式随机链接数以及 头像）
    private int playerPosition = 0;
    /**
     * Segment views in the same order as llParent's children, so viewList.get(playerPosition) is
     * the current segment.
     */
    List<View> viewList = new ArrayList<>();
    /**
     * Replaced by goddessDetail.getSecrets() in playVideoAndShowUI; the VIP dialog dismiss
     * listener reads the current video from it.
     */
    private List<DorvolioSecretPicBean> secrets = new ArrayList<>();// 视频地址
    private List<String> covers = new ArrayList<>();// 图片地址
    private String playUrl; // videoUrl
    /**
     * Makes listener registration and render-view attachment happen only on the first
     * createVideoViewThenAdd call, even though that method runs on every item change.
     */
    private boolean isFirst = true;
    private long startPlayTime = 0;
    /**
     * Latch for goLiveActivityafter3s so the 66% check acts at most once per screen; it is never
     * reset, so later videos do not trigger it again.
     */
    private boolean probabilityChecked = false;
    public Dialog vipDialog;
    /**
     * When true, playVideoAndShowUI does not start the first video; the VIP dialog's dismiss
     * listener starts it instead.
     */
    public boolean needShowVipDialog;
    public DorvolioGoddessDetail goddessDetail;
    public ImageView iv_big_image;

    @Override
    protected void afterInject() {
        super.afterInject();
        // Paired with unregister in onDestroy; both subscriber methods below depend on it.
        EventBus.getDefault().register(this);
        String mItem = getIntent().getStringExtra("myItem");
        needShowVipDialog = getIntent().getBooleanExtra("needShowVipDialog", false);
        goddessDetail = JsonUtils.fromJson(mItem, DorvolioGoddessDetail.class);
        iv_big_image = findViewById(R.id.iv_big_image);
        // A null parse result, from a missing or unparsable extra, closes the screen before any
        // view is filled.
        if (goddessDetail == null) {
            finish();
            return;
        }
        // Videos take priority over covers, and covers over the single head image. For example, 2
        // secrets and 5 covers give video mode, and the covers are ignored.
        if (goddessDetail.getSecrets() != null && goddessDetail.getSecrets().size() > 0) {
            // 第一个视频 封面 (一定有视频，没有视频 进不来这里)
            ImageLoader.loadImageWithPlaceholder(iv_big_image, goddessDetail.getSecrets().get(0).url, R.drawable.iv_common_default_video);
            // Set before playVideoAndShowUI so that startListener, reached later through the
            // player's onStart, takes the video branch.
            STATUS = 2;
            // 2、初始化进度条
            // 3、播放视频
            playVideoAndShowUI();

        } else if (goddessDetail.getCovers() != null && goddessDetail.getCovers().size() > 0) {
            ImageLoader.loadImageWithPlaceholder(iv_big_image, goddessDetail.getCovers().get(0), R.drawable.iv_common_default_video);
            // A single cover stays in mode 0, with no progress bar and no timer; only two or more
            // covers switch to the cycling mode.
            STATUS = 0;
            if (goddessDetail.getCovers().size() > 1) {
                // Must be set before initCoverProgress, because that method ends in startListener,
                // which checks STATUS to start the cover timer.
                STATUS = 1;
                // 2、初始化图集进度条
                initCoverProgress();
            }

        } else {
            // A null head image falls back to the cover; an empty but non-null head image is still
            // used as is.
            if (goddessDetail.getHeadImg() == null) {
                ImageLoader.loadImageWithPlaceholder(iv_big_image, goddessDetail.getCover(), R.drawable.iv_common_default_video);
            } else {
                ImageLoader.loadImageWithPlaceholder(iv_big_image, goddessDetail.getHeadImg(), R.drawable.iv_common_default_video);
            }

            STATUS = 0;
        }


        ImageView iv_head = (ImageView) findViewById(R.id.iv_head);

        // Same head-image-or-cover fallback as the static image above.
        if (goddessDetail.getHeadImg() == null) {
            ImageLoader.loadImage(iv_head, goddessDetail.getCover());
        } else {
            ImageLoader.loadImage(iv_head, goddessDetail.getHeadImg());
        }

        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        TextView tv_age = (TextView) findViewById(R.id.tv_age);
        ImageView iv_level = (ImageView) findViewById(R.id.iv_level);
        LevelIconHelper.setLevelIcon(goddessDetail.grade, iv_level);
        tv_name.setText(goddessDetail.getNickName());
        // The comma prefix lets the age read as a continuation of the name text.
        tv_age.setText("," + goddessDetail.getAge());

        TextView tv_link_price = findViewById(R.id.tv_link_price);

        tv_link_price.setText(String.valueOf(goddessDetail.getPrice()));

        simpleDraweeView_video_stop = findViewById(R.id.simpleView_video_stop);
        // This loading animation is shown by showAnimationProgressBar only when playback stalls.
        ImageLoader.setResourceImageAutoPlay(R.drawable.iv_video_load, simpleDraweeView_video_stop);

        // Runs after the null check because every click handler dereferences goddessDetail.
        initClick();


        // The date is stored whenever this block runs, so the dialog is considered at most once
        // per calendar day. It is shown only within 604800000 ms (7 days) of the stored install
        // time, and only when the pay switch is on.
        if (UserSessionState.unreadCount != 1) {
            // The day key is formatted in the device's default time zone and compared as a plain
            // string with the stored one.
            Date today = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String dayInfo = sdf.format(today);
            String showDay = PrefUtils.getString(AppContextHolder.getContext(), PreferenceKeys.everyDayShowWafaDialogKey, "");

            // The install time defaults to 0 when missing, so the elapsed time is huge and the
            // dialog is skipped; the pay switch is queried only when the first two tests pass.
            if (!dayInfo.equals(showDay) && (System.currentTimeMillis() - PrefUtils.getLong(AppContextHolder.getContext(), PreferenceKeys.appInstallTimeKey, 0L)) < 604800000L && ServiceLocator.getService(IPayService.class).isPaySwitch()) {
                new DownWafaDialog(this).show();
            }
            PrefUtils.putString(AppContextHolder.getContext(), PreferenceKeys.everyDayShowWafaDialogKey, dayInfo);
        }

        if (needShowVipDialog) {
            // The dialog is created with request code 0 and no dismiss listener; the listener is
            // attached below instead.
            vipDialog = ServiceLocator.getService(DorvolioService.class).getVipDialog(this, 0, null);
            vipDialog.show();
            // Attached after show(); dismissing, including through payFinish, clears the flag and
            // starts the deferred first video.
            vipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Cover mode needs nothing here because initCoverProgress already started its
                    // timer.
                    if (STATUS == 2) {
                        needShowVipDialog = false;
                        createVideoViewThenAdd(secrets.get(playerPosition).videoAddress);
                    }
                }
            });
        }

        // The group's visibility is decided once here, from the VIP flag at creation time.
        if (UserStore.isVip()) {
            findViewById(R.id.group).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.group).setVisibility(View.GONE);
        }

        ImageView iv_live_flag_Url = (ImageView) mActivity.findViewById(R.id.iv_live_flag_Url);
        ImageLoader.loadImage(iv_live_flag_Url, goddessDetail.flagUrl);
        ((TextView) mActivity.findViewById(R.id.tv_countryCode)).setText(goddessDetail.countryCode);
        ((TextView) mActivity.findViewById(R.id.tv_live_city_name)).setText(goddessDetail.city);

        // The flag load is attempted first, and the view is then hidden when there is no flag URL.
        if (TextUtils.isEmpty(goddessDetail.flagUrl)) {
            iv_live_flag_Url.setVisibility(View.GONE);
        }
    }

    private void initClick() {
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through finish(), so onStop and onDestroy stop the player and
                // timer.
                finish();
            }
        });

        findViewById(R.id.rl_match_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing when the current user is an anchor and the profile's role is 3;
                // the same guard is used on the call button.
                if (UserStore.isAnchor() && goddessDetail.role == 3) {
                    return;
                }
                // The result arrives asynchronously, so the callback first drops out if the screen
                // is already finishing or destroyed.
                MatchCardHelper.loadMatchCardInfo(new MatchCardHelper.MatchCardCallback() {
                    @Override
                    public void onExpireTimeReceived(long mExpireTime) {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        // Pauses whichever source is active; the else-if means the cover timer is
                        // only cancelled when no player exists.
                        if (mVideoPlayer != null) {
                            mVideoPlayer.pause();
                            handler.removeCallbacksAndMessages(null);
                        } else if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // With no match cards left, a non-VIP user gets the VIP dialog (code 15),
                        // and a VIP whose gold is below matchPrice gets the diamond dialog. For
                        // example, 0 cards, 50 gold and a price of 60 shows the diamond dialog;
                        // with one or more cards the user goes straight to goMatch.
                        if (UserSessionState.matchCardNum <= 0) {
                            if (!UserStore.isVip()) {
                                ServiceLocator.getService(DorvolioService.class).getVipDialog(RandomFinishActivity.this, 15, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // go on
                                        if (mVideoPlayer != null) {
                                            mVideoPlayer.resume();
                                            startListener();
                                        } else if (countDownTimer != null) {
                                            countDownTimer.start();
                                        }
                                    }
                                }).show();
                                return;
                            } else if (UserStore.getGold() < UserSessionState.matchPrice) {
                                ServiceLocator.getService(DorvolioService.class).getDiamondDialog(RandomFinishActivity.this, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // go on
                                        if (mVideoPlayer != null) {
                                            mVideoPlayer.resume();
                                            startListener();
                                        } else if (countDownTimer != null) {
                                            countDownTimer.start();
                                        }
                                    }
                                }).show();
                                return;
                            }
                        }
                        // IM user info is registered before goMatch, using the cover as the
                        // avatar.
                        ServiceLocator.getService(IRongIMService.class).setUserInfoProvider(goddessDetail.vsId, goddessDetail.getNickName(), goddessDetail.getCover());
                        goMatch();
                    }
                });
            }
        });

        SVGAImageView cl_call_me = (SVGAImageView) findViewById(R.id.cl_call_me);
        // The call button is an SVGA animation loaded by asset name.
        SvgaLoader.loadSvgaFromUrlString(AppContextHolder.getContext(),"iv_call_svga.svga",cl_call_me);

        findViewById(R.id.iv_send_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This path registers the head image as the avatar, while the call and match paths
                // register the cover.
                ServiceLocator.getService(IRongIMService.class).setUserInfoProvider(goddessDetail.vsId, goddessDetail.getNickName(), goddessDetail.getHeadImg());
                ServiceLocator.getService(IRongIMService.class).startConversation(AppActivityManager.getInstance().getCurrentActivity(), goddessDetail.vsId, goddessDetail.getNickName());
            }
        });

        cl_call_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserStore.isAnchor() && goddessDetail.role == 3) {
                    return;
                }
                // Pauses playback before either call path, in the same way as the match button.
                if (mVideoPlayer != null) {
                    mVideoPlayer.pause();
                    handler.removeCallbacksAndMessages(null);
                } else if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // VIPs go through the pre-call check, which resumes playback on dismiss; non-VIPs
                // go directly to the live screen without a dismiss callback, so playback is not
                // resumed from here.
                if (UserStore.isVip()) {
                    ServiceLocator.getService(IRongIMService.class).setUserInfoProvider(goddessDetail.vsId, goddessDetail.getNickName(), goddessDetail.getCover());
                    // 如果是会员过来
                    UserSessionState.currentLabel = "fromRandomFinish";
                    ServiceLocator.getService(IArgoraService.class).CheckBeforeLianMai(mActivity, goddessDetail.vsId, "FromMySelfCall", new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Logger.logWithTag(Tag, "       33333");
                            if (mVideoPlayer != null) {
                                mVideoPlayer.resume();
                                startListener();
                                Logger.logWithTag(Tag, "       44444444");
                            } else if (countDownTimer != null) {
                                countDownTimer.start();
                            }
                        }
                    });
                } else {
                    ServiceLocator.getService(IArgoraService.class).goLiveActivity(RandomFinishActivity.this, goddessDetail.vsId, "FromMySelfCall");
                }
            }
        });

		  findViewById(R.id.iv_report).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			  // Opens the report screen; a report event posted on EventBus later closes this
			  // screen through getEventBus.
			  ServiceLocator.getService(DorvolioService.class).goReportActivity(goddessDetail.vsId,goddessDetail.getUserId());
        }
    });

        findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrows only page through secrets; see the visibility guard in clickLeft for
                // why they do nothing in cover mode.
                clickLeft();
            }
        });

        findViewById(R.id.iv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickRight();
            }
        });

        findViewById(R.id.iv_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the profile page; the return causes onRestart, which re-prepares the
                // current video.
                ActivityLauncher.startPersonalActivity(RandomFinishActivity.this, goddessDetail.getUserId(), false, goddessDetail.appId, "RandomFinishActivity");
            }
        });
    }

    private void goMatch() {
        // Both tracked events share the same map, whose "from" value is this class's simple name.
        HashMap<String, String> map = new HashMap<>();
        map.put("from", getClass().getSimpleName());
        EventTracker.getInstance().trackEvent("Dorvolio_click_random_new", map);
        UserSessionState.pendingRequestId = getClass().getSimpleName();
        EventTracker.getInstance().trackEvent("Dorvolio_home_random_click", map);
        // A VIP with 3 or more pending requests sees RandomPopularDialog and playback resumes
        // instead of matching, so the screen stays open. With 2 requests, or as a non-VIP at any
        // count, the match starts.
        if (UserSessionState.pendingRequestCount >= 3 && UserStore.isVip()) {
            new RandomPopularDialog(this).show();
            if (mVideoPlayer != null) {
                mVideoPlayer.resume();
                startListener();
            } else if (countDownTimer != null) {
                countDownTimer.start();
            }
            return;
        }
        UserSessionState.currentLabel = "fromRandomFinish";
        // finish() after launching means back navigation does not return to this card.
        ServiceLocator.getService(IArgoraService.class).goLiveActivity(RandomFinishActivity.this, "" + goddessDetail.vsId, "FromRandomMatch");
        finish();
    }

    private void clickLeft() {
        // The big image is visible from an item change until the player's onStart hides it, so
        // taps are ignored until the new video starts. In cover mode it is never hidden, so the
        // arrows never act there.
        if (findViewById(R.id.iv_big_image).getVisibility() == View.VISIBLE) {
            return;
        }
        // The first item does not wrap to the last on a left tap.
        if (playerPosition == 0) {
            return;
        }


        playerPosition--;

        if (playerPosition <= -1) {
            return;
        }


        // Shows the new item's cover, then prepares its video; the segments are refreshed when
        // onStart calls startListener, which runs setBeforeDone.
        if (playerPosition >= 0 && playerPosition < goddessDetail.getSecrets().size()) {
            if (iv_big_image != null) {
                iv_big_image.setVisibility(View.VISIBLE);
                ImageLoader.loadImageWithPlaceholder(iv_big_image, goddessDetail.getSecrets().get(playerPosition).url, R.drawable.iv_common_default_video);
            }

            createVideoViewThenAdd(goddessDetail.getSecrets().get(playerPosition).videoAddress);
        }

    }

    private void clickRight() {
        if (findViewById(R.id.iv_big_image).getVisibility() == View.VISIBLE) {
            return;
        }
        // Increment first and undo when past the end. For example, with 3 secrets at position 2
        // the value goes to 3 and back to 2, so right taps do not wrap, unlike the automatic
        // advance in onFinish.
        playerPosition++;

        if (goddessDetail == null || goddessDetail.getSecrets() == null) {
            return;
        } else if (playerPosition >= goddessDetail.getSecrets().size()) {
            playerPosition--;
            return;
        }

        if (playerPosition >= 0 && playerPosition < goddessDetail.getSecrets().size()) {
            if (iv_big_image != null) {
                iv_big_image.setVisibility(View.VISIBLE);
                ImageLoader.loadImageWithPlaceholder(iv_big_image, goddessDetail.getSecrets().get(playerPosition).url, R.drawable.iv_common_default_video);
            }
            // Same cover-then-prepare sequence as clickLeft.
            createVideoViewThenAdd(goddessDetail.getSecrets().get(playerPosition).videoAddress);
        }

    }

    CountDownTimer countDownTimer;

    /**
     * 创建新VideoView播放
     *
     * @param playerUrl
     */
    protected void createVideoViewThenAdd(final String playerUrl) {

        // The player is obtained lazily from DorvolioService on the first video.
        if (mVideoPlayer == null) {
            mVideoPlayer = (VideoPlayer) ServiceLocator.getService(DorvolioService.class).getIjkPlayer();
        }

        // On the first call only, the listener is registered and the render view is attached. Any
        // existing parent is removed first because ViewGroup.addView throws IllegalStateException
        // for a child that already has one.
        if (isFirst) {
            createPlayer();
            View renderView = mVideoPlayer.getRenderView(this);
            ViewParent parent = renderView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(renderView);
            }
            ((ConstraintLayout) findViewById(R.id.parent)).addView(renderView, 0);
            isFirst = false;
        }


        if (mVideoPlayer != null) {
            // Stops the current stream before preparing the next URL on the same player.
            mVideoPlayer.stop();
        }

        // An empty URL leaves the player stopped with nothing prepared; playUrl is still stored,
        // so onRestart also skips preparing.
        if (!TextUtils.isEmpty(playerUrl)) {
            mVideoPlayer.prepare(playerUrl);
        }
        playUrl = playerUrl;

        Logger.logWithTag(Tag, "playerUrl  " + playerUrl + " 名字 " + goddessDetail.getNickName());
        Logger.logWithTag(Tag, "createVideoViewThenAdd position  " + playerPosition + "  ");
    }

    private void createPlayer() {
        // Playback events drive both the progression and the UI; view changes inside the callbacks
        // are posted to the main handler.
        mVideoPlayer.registerStateListener(new PlayerStateListener() {
            @Override
            public void onFinish() {
                Logger.logWithTag(Tag, "url finish " + " 名字 " + goddessDetail.getNickName() + " playerPosition " + playerPosition);
                // Drops the finished video's polling runnable so it stops updating the old
                // segment.
                handler.removeCallbacksAndMessages(null);
                // The last video wraps to the first. With 3 secrets, finishing position 2 goes to
                // 0 and finishing position 0 goes to 1.
                if (goddessDetail.getSecrets().size() == playerPosition + 1) {
                    playerPosition = 0;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (iv_big_image != null) {
                                iv_big_image.setVisibility(View.VISIBLE);
                                // The posted runnable reads playerPosition when it runs, not when
                                // it was posted.
                                ImageLoader.loadImageWithPlaceholder(iv_big_image, goddessDetail.getSecrets().get(playerPosition).url, R.drawable.iv_common_default_video);
                            }
                        }
                    });
                    createVideoViewThenAdd(goddessDetail.getSecrets().get(playerPosition).videoAddress);
                    return;
                } else {
                    playerPosition = playerPosition + 1;
                }

                if (playerPosition >= goddessDetail.getSecrets().size()) {
                    playerPosition = 0;
                } else if (playerPosition <= -1) {
                    playerPosition = 0;
                }


                if (playerPosition >= 0 && playerPosition < goddessDetail.getSecrets().size()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (iv_big_image != null) {
                                iv_big_image.setVisibility(View.VISIBLE);
                                ImageLoader.loadImageWithPlaceholder(iv_big_image, goddessDetail.getSecrets().get(playerPosition).url, R.drawable.iv_common_default_video);
                            }
                        }
                    });
                    // Preparing the next URL leads to another onStart, which restarts polling for
                    // the new segment.
                    createVideoViewThenAdd(goddessDetail.getSecrets().get(playerPosition).videoAddress);

                }
            }

            @Override
            public void onStart() {
                // The cover is hidden only once playback starts, which also re-enables the arrow
                // taps.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (iv_big_image != null) {
                            iv_big_image.setVisibility(View.GONE);
                        }
                    }
                });

                startPlayTime = System.currentTimeMillis();
                // Restarts the bar on every video start, including after onRestart re-prepares the
                // same video.
                startListener();
                Logger.logWithTag(Tag, "startplayer  " + goddessDetail.getNickName() + " playerPositin " + playerPosition);
            }

            @Override
            public void onBuffering() {
            }

            @Override
            public void onReady() {
            }

            @Override
            public void onLoaded() {
            }

            @Override
            public void onError(int type, String errorMessage) {
            }
        });
    }

    private Runnable progressRunnable;

    /**
     * Redraws the segments around playerPosition, then either polls the player every 100 ms (video
     * mode) or runs a 3 s timer for the current cover (cover mode).
     */
    protected void startListener() {
        Logger.logWithTag(Tag, "startListener position    " + playerPosition);
        int size = llParent.getChildCount();
        // 判断之前的进度 让他们为done
        setBeforeDone(size);
        if (STATUS == 2) {
            // 开启定时器来 循环监听


            if (progressRunnable != null) {
                handler.removeCallbacks(progressRunnable);
            }
            handler.postDelayed(progressRunnable = new Runnable() {
                @Override
                public void run() {
                    // The bounds checks keep viewList.get within range when the position and the
                    // segment count disagree.
                    if (mVideoPlayer != null && llParent.getChildCount() > playerPosition && playerPosition >= 0) {
                        View linearLayout = viewList.get(playerPosition);
                        View childAt = linearLayout.findViewById(R.id.constraintLayout_line);
                        if (childAt instanceof ConstraintLayout) {
                            childAt = ((ConstraintLayout) childAt).getChildAt(0);
                           currentPositionMs = mVideoPlayer.getCurrentPosition();
                            // Width is viewWidth times getCurrentPosition() over getTime(). For
                            // example, 4500 of 9000 with a width of 320 gives 160 px; a width of 0
                            // leaves the segment unchanged.
                            int i = (int) (viewWidth * 1.0f * currentPositionMs / mVideoPlayer.getTime());
                            if (i != 0) {
                                childAt.setLayoutParams(new ConstraintLayout.LayoutParams(i, ScreenUtils.dpToPx(AppContextHolder.getContext(), 2)));
                                childAt.setBackgroundResource(R.drawable.shape_white_px60_radis99);
                            }

                            showAnimationProgressBar(currentPositionMs);

                            // Only this video path feeds the 66% check; cover mode never calls it.
                            goLiveActivityafter3s(currentPositionMs * 1.0f / mVideoPlayer.getTime());
                        }
                    }
                    // Re-posts itself until handler callbacks are removed, for example by a pause,
                    // onFinish, onStop or onDestroy.
                    handler.postDelayed(this, 100);
                }
            }, 100);

        } else if (STATUS == 1) {
            if (llParent.getChildCount() > playerPosition
                    && playerPosition >= 0
            ) {
                View linearLayout = viewList.get(playerPosition);
                View childAt = linearLayout.findViewById(R.id.constraintLayout_line);
                if (childAt instanceof ConstraintLayout) {
                    ConstraintLayout layout = (ConstraintLayout) childAt;
                    childAt = layout.getChildAt(0);
                    final View finalChildAt = childAt;
                    // Cancels any previous timer so only one cover countdown runs.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    // Each cover lasts 3000 ms and ticks every 200 ms. At 1800 ms left, 1200 ms
                    // have elapsed, and a width of 320 gives 320 * 1200 / 3000 = 128 px.
                    countDownTimer = new CountDownTimer(3000, 200) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            long currentPosition = 3000 - millisUntilFinished;

                            int i = (int) (viewWidth * 1.0f * currentPosition / 3000);
                            Logger.logWithTag("aaaaa", "      width = " + i);
                            if (i != 0) {
                                finalChildAt.setLayoutParams(new ConstraintLayout.LayoutParams(i, ScreenUtils.dpToPx(AppContextHolder.getContext(), 2)));
                                finalChildAt.setBackgroundResource(R.drawable.shape_white_px60_radis99);
                            }
                            showAnimationProgressBar(currentPosition);
                        }

                        @Override
                        public void onFinish() {
                            // The last cover wraps to 0; calling startListener from onFinish
                            // replaces this timer with a new one for the next cover.
                            if (goddessDetail.getCovers().size() == playerPosition + 1) {
                                playerPosition = 0;
                                if (iv_big_image != null) {
                                    iv_big_image.setVisibility(View.VISIBLE);
                                    ImageLoader.loadImageWithPlaceholder(iv_big_image, goddessDetail.getCovers().get(playerPosition), R.drawable.iv_common_default_video);
                                }
                                startListener();
                                return;
                            } else {
                                playerPosition = playerPosition + 1;
                            }

                            if (playerPosition >= goddessDetail.getCovers().size()) {
                                playerPosition = 0;
                            } else if (playerPosition <= -1) {
                                playerPosition = 0;
                            }
                            if (playerPosition < 0 || playerPosition >= goddessDetail.getCovers().size()) {

                                return;
                            }


                            // Shows the next cover; iv_big_image stays visible in this mode since
                            // no player hides it.
                            if (iv_big_image != null) {
                                iv_big_image.setVisibility(View.VISIBLE);
                                ImageLoader.loadImageWithPlaceholder(iv_big_image, goddessDetail.getCovers().get(playerPosition), R.drawable.iv_common_default_video);
                            }
                            startListener();
                        }
                    }.start();
                }
            }
        }
    }

    private void goLiveActivityafter3s(float percent) {
        // For a non-VIP, past 66% this reads the "randomfinish_probability" config and draws 0 to
        // 99, then opens the live screen when the draw is at most that number. A value of "80"
        // succeeds on 81 of 100 draws; a missing or non-numeric value throws in parseInt and falls
        // back to 80.
        if (!UserStore.isVip()) {
            if (percent > 0.66 && !probabilityChecked) {
                probabilityChecked = true;
                String probability = ServiceLocator.getService(DorvolioService.class).getAppConfigByKey("randomfinish_probability");
                int randomNum = 0;
                int number;
                try {
                    Random rand = new Random();
                    // The draw happens before the parse, so a parse failure still leaves a valid
                    // random number.
                    randomNum = rand.nextInt(100);
                    number = Integer.parseInt(probability);
                } catch (Exception e) {
                    // 配置缺失或无效时使用默认概率
                    number = 80;
                }
                if (randomNum <= number) {
                    UserSessionState.currentLabel = "fromRandomFinishProbability";
                    ServiceLocator.getService(IArgoraService.class).goLiveActivity(RandomFinishActivity.this, goddessDetail.vsId, "FromRandomFinishActivity");
                }
            }
        } else {
            // isvip
            if (UserStore.getGold() < 200) {
                // A VIP with under 200 gold triggers the robot call once past 66%; a VIP with more
                // gold does nothing, and the latch stays unset.
                if (percent > 0.66 && !probabilityChecked) {
                    probabilityChecked = true;
                    ServiceLocator.getService(DorvolioService.class).robotACallFromStatusAndSelfCall(goddessDetail.vsId);
                }

            }
        }
    }

    private void setBeforeDone(int size) {
        // Only acts when the current index has a segment. Earlier segments become full-width
        // white, later ones full-width transparent, and the current one is left for the polling or
        // the timer to grow.
        if (size > playerPosition) {
            for (int index = 0; index < playerPosition; index++) {
                View linearLayout = viewList.get(index);
                View childAt = linearLayout.findViewById(R.id.constraintLayout_line);
                if (childAt instanceof ConstraintLayout) {
                    childAt = ((ConstraintLayout) childAt).getChildAt(0);
                    // Multiplying by 1 gives the full segment width, meaning completed.
                    int i = (int) (viewWidth * 1.0f * 1);
                    if (i != 0) {
                        childAt.setLayoutParams(new ConstraintLayout.LayoutParams(i, ScreenUtils.dpToPx(AppContextHolder.getContext(), 2)));
                        childAt.setBackgroundResource(R.drawable.shape_white_px60_radis99);
                    }
                }
            }

            for (int index = playerPosition + 1; index < size; index++) {
                View linearLayout = viewList.get(index);
                View childAt = linearLayout.findViewById(R.id.constraintLayout_line);
                if (childAt instanceof ConstraintLayout) {
                    childAt = ((ConstraintLayout) childAt).getChildAt(0);
                    int i = (int) (viewWidth * 1.0f * 1);
                    if (i != 0) {
                        childAt.setLayoutParams(new ConstraintLayout.LayoutParams(i, ScreenUtils.dpToPx(AppContextHolder.getContext(), 2)));
                        childAt.setBackgroundResource(R.color.color_00000000);
                    }
                }
            }

        }
    }

    /**
     * The previous sample passed to showAnimationProgressBar, used to detect a stall.
     */
    long lastCurentPosition;
    /**
     * Counts consecutive samples equal to the previous one.
     */
    public int stopNum;

    /**
     * The argument is a millisecond position (player position or elapsed timer time), not a
     * fraction. Nine equal samples in a row, about 0.9 s at the 100 ms polling rate, show the
     * loading animation and hide the bar; any change resets the count.
     */
    private void showAnimationProgressBar(long percentage) {

        if (percentage == lastCurentPosition)// 证明有暂停啊
        {
            stopNum++;
        } else {
            stopNum = 0;
        }
        if (stopNum >= 9) {
            if (simpleDraweeView_video_stop != null) {
                simpleDraweeView_video_stop.setVisibility(View.VISIBLE);
            }

            llParent.setVisibility(View.INVISIBLE);
        } else {
            if (simpleDraweeView_video_stop != null) {
                simpleDraweeView_video_stop.setVisibility(View.GONE);
            }

            llParent.setVisibility(View.VISIBLE);
        }
        lastCurentPosition = percentage;
    }

    /**
     * 视频
     */
    private void playVideoAndShowUI() {
        // Shares the detail's list, so secrets and goddessDetail.getSecrets() refer to the same
        // items.
        secrets = goddessDetail.getSecrets();
        if (secrets == null || secrets.size() == 0) {
            return;
        } else {
            Logger.logWithTag(Tag, new Gson().toJson(secrets));
        }
        llParent = findViewById(R.id.ll_parent);
        // Clears any earlier segments so the bar always has exactly one segment per video.
        llParent.removeAllViews();
        viewList.clear();
        // 还是进度条宽度的问题
        viewWidth = (ScreenUtils.getScreenWidth(AppContextHolder.getContext()) - ScreenUtils.dpToPx(AppContextHolder.getContext(), 32) - (ScreenUtils.dpToPx(AppContextHolder.getContext(), 4) * (secrets.size() - 1))) / secrets.size();
        for (int i = 0; i < secrets.size(); i++) {
            View view = View.inflate(this, R.layout.layout_video_progress, null);
            // Only segments after the first get the 4 dp left margin.
            if (i == 0) {
                view.setLayoutParams(new LinearLayout.LayoutParams(viewWidth, ScreenUtils.dpToPx(AppContextHolder.getContext(), 2)));
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(viewWidth, ScreenUtils.dpToPx(AppContextHolder.getContext(), 2));
                layoutParams.leftMargin = ScreenUtils.dpToPx(AppContextHolder.getContext(), 4);
                view.setLayoutParams(layoutParams);
            }
            llParent.addView(view);
            viewList.add(view);
        }


        // Keeps playerPosition in range if the list is shorter than the stored index.
        if (secrets.size() <= playerPosition) {
            playerPosition = 0;
        }
        if (playerPosition < 0 || playerPosition >= secrets.size()) {
            return;
        }

        if (iv_big_image != null) {
            iv_big_image.setVisibility(View.VISIBLE);
            ImageLoader.loadImageWithPlaceholder(iv_big_image, secrets.get(playerPosition).url, R.drawable.iv_common_default_video);
        }

        // When the VIP dialog is pending, the first video starts from its dismiss listener
        // instead.
        if (!needShowVipDialog)
            createVideoViewThenAdd(secrets.get(playerPosition).videoAddress);
    }

    /**
     * 图片
     * 初始化进度条
     */
    private void initCoverProgress() {
        // Same segment construction as playVideoAndShowUI, sized by the number of covers.
        covers = goddessDetail.getCovers();

        if (covers == null || covers.size() == 0) {
            return;
        }
        llParent = findViewById(R.id.ll_parent);
        llParent.removeAllViews();
        viewList.clear();
        // 还是进度条宽度的问题
        viewWidth = (ScreenUtils.getScreenWidth(AppContextHolder.getContext()) - ScreenUtils.dpToPx(AppContextHolder.getContext(), 32) - (ScreenUtils.dpToPx(AppContextHolder.getContext(), 4) * (covers.size() - 1))) / covers.size();
        for (int i = 0; i < covers.size(); i++) {
            View view = View.inflate(this, R.layout.layout_video_progress, null);
            if (i == 0) {
                view.setLayoutParams(new LinearLayout.LayoutParams(viewWidth, ScreenUtils.dpToPx(AppContextHolder.getContext(), 2)));
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(viewWidth, ScreenUtils.dpToPx(AppContextHolder.getContext(), 2));
                layoutParams.leftMargin = ScreenUtils.dpToPx(AppContextHolder.getContext(), 4);
                view.setLayoutParams(layoutParams);
            }
            llParent.addView(view);
            viewList.add(view);
        }
        if (covers.size() <= playerPosition) {
            playerPosition = 0;
        }
        if (playerPosition < 0 || playerPosition >= covers.size()) {
            return;
        }
        if (iv_big_image != null) {
            iv_big_image.setVisibility(View.VISIBLE);
            ImageLoader.loadImageWithPlaceholder(iv_big_image, covers.get(playerPosition), R.drawable.iv_common_default_video);
        }
        // Starts the first 3 s cover countdown immediately, since there is no player event to wait
        // for.
        startListener();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_random_finish;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player is stopped, not paused, so onRestart must prepare again; the timer is
        // cancelled and later restarts from zero.
        if (mVideoPlayer != null) {
            mVideoPlayer.stop();
            handler.removeCallbacksAndMessages(null);
        } else if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mVideoPlayer != null) {
            if (!TextUtils.isEmpty(playUrl)) {
                // Re-prepares the stored URL and seeks to the last sampled position, so playback
                // resumes roughly where polling last saw it.
                mVideoPlayer.prepare(playUrl);
                mVideoPlayer.seekTo(currentPositionMs);
            }
        } else if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payFinish(PayStatus mPayStatus) {
        // Any payment status event closes the VIP dialog, which through its dismiss listener
        // starts the deferred video.
        if (vipDialog != null && vipDialog.isShowing()) {
            vipDialog.dismiss();
        }
    }

    boolean isFirst66 = true;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removes all pending posts before releasing the player so no polling runnable touches a
        // released player.
        handler.removeCallbacksAndMessages(null);
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventBusBaseData mEventBusData) {
        // A report event closes this card, for example after the report screen opened from
        // iv_report.
        if (TextUtils.equals(mEventBusData.KEY, EventBusBaseData.ReprotEvent)) {
            finish();
        }
    }
}
