/*
 * Home preview screen: it binds its views, plays looping SVGA animations, loads the match price
 * and card count, and claims a free-card activity reward whose result drives a "tomorrow",
 * countdown or claim state. Shared static fields in UserSessionState (matchCardNum, matchPrice,
 * unreadCount, selectedCardIndex, pendingRequestCount) are read and written here, and other
 * screens also use them. Taps lead to purchase, VIP, sign-in, rule and match flows, and EventBus
 * events for sign-in, card changes, bean changes and payment refresh the gold and card labels.
 * afterInject registers with EventBus and binds the views, and onDestroy unregisters and stops
 * both timer handlers.
 */
package com.belrivex.dorvolio.dorvolio.home;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dynamicload.framework.context.AppContextHolder;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.belrivex.service.agora.IArgoraService;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.pay.IPayService;
import com.belrivex.service.pay.PayStatus;
import com.belrivex.service.dorvolio.DorvolioService;
import com.belrivex.dorvolio.common.AppActivityManager;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.base.BaseFragment;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.svga.SvgaLoader;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserBaseAo;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.JsonUtils;
import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.dorvolio.common.util.ScreenUtils;
import com.belrivex.dorvolio.common.util.TimeFormatter;
import com.telritix.metu.R;
import com.belrivex.dorvolio.dorvolio.dialog.CountdownDialog;
import com.belrivex.dorvolio.dorvolio.dialog.DownWafaDialog;
import com.belrivex.dorvolio.dorvolio.dialog.DownWafaSuccessDialog;
import com.belrivex.dorvolio.dorvolio.dialog.MatchCardDialog;
import com.belrivex.dorvolio.dorvolio.dialog.NotVipDialog;
import com.belrivex.dorvolio.dorvolio.dialog.RandomPopularDialog;
import com.belrivex.dorvolio.dorvolio.dialog.RuleDialog;
import com.belrivex.dorvolio.dorvolio.dialog.SignInDialog;
import com.belrivex.dorvolio.dorvolio.dialog.TomorrowDialog;
import com.belrivex.dorvolio.dorvolio.helper.AccountRefresher;
import com.belrivex.dorvolio.dorvolio.helper.MatchCardHelper;
import com.belrivex.dorvolio.dorvolio.helper.RandomCounterAnimator;
import com.belrivex.dorvolio.dorvolio.home.api.HomeRequests;
import com.belrivex.dorvolio.dorvolio.home.data.JoinActivityCardBean;
import com.belrivex.dorvolio.dorvolio.home.data.JoinActivityCardBeanExtra;
import com.belrivex.dorvolio.dorvolio.home.data.QueryRandomInfoBean;
import com.belrivex.dorvolio.dorvolio.network.data.QueryDailySignInAo;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * init, getLayoutId and afterInject override BaseFragment hooks, so BaseFragment sets the order in
 * which they run.
 */
public class MyPreviewFragment extends BaseFragment {
    private View rootView;
    /**
     * 60 * 1000 = 60000, one minute in milliseconds.
     */
    public static final int time = 60 * 1000;
    public SVGAImageView svga_anchor_avatar;
    public ImageView iv_signIn;
    public TextView mTvBeanNum;

    //视频通话匹配卡数量
    public TextView tv_freecard_num;
    //点击领取第二天可领目前是否可体验
    public TextView tv_receive_tomorrow, tv_freecard_get, mTvNumber, tv_match_price, tv_freecard_time;
    /**
     * Read once when the fragment is created, then read again in onResume, in the bean and sign-in
     * events and in payFinish. The click handlers take userId and id from whatever copy is
     * current.
     */
    UserInfoBean userInfo = UserStore.getRegister(AppContextHolder.getContext()).userInfo;
    /**
     * Passed to RandomCounterAnimator to drive the counter animation; its pending callbacks are
     * cleared in onDestroy.
     */
    private Handler mRepeatHandler = new Handler();
    public String from = "fromMyPreVeiwFragment";
    /**
     * Seconds left on the free-card countdown; the countdown runnable in jionActivity lowers it by
     * one each tick.
     */
    private long freeCardTime;
    /**
     * Time in milliseconds of the last request that passed the throttle in jionActivity. It starts
     * at 0, so the first call always goes through.
     */
    public long lastJionActivityTime;
    /**
     * Starts true and is set false after the first automatic jionActivity(0, 0), so only one
     * automatic claim happens per fragment instance.
     */
    boolean auotGetJionActiivty = true;

    @Override
    protected void init() {
        // Only loads the match price and card count here; the result arrives asynchronously in
        // session state.
        queryRandomInfo();

    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        Logger.logWithTag("PreViewfragment", "hideen  " + isHidden);

    }

    @Override
    public void onResume() {
        super.onResume();
        // A null tv_freecard_num means afterInject has not bound the views yet, so the card query,
        // which writes to those views, is skipped.
        if (tv_freecard_num != null) {
            queryUserMatchCardNum(); // 调用查询用户持有卡片数量的方法
        }
        // Read the stored user again on each resume so the gold and VIP state reflect changes made
        // on other screens.
        userInfo = UserStore.getRegister(AppContextHolder.getContext()).userInfo;
        if (mTvBeanNum != null)
            mTvBeanNum.setText(String.valueOf(userInfo.gold));
        EventTracker.getInstance().trackEvent("Dorvolio_view_home", null);
        if (userInfo.isVip()) {
            mTvBeanNum.setVisibility(View.VISIBLE);
        } else {
            mTvBeanNum.setVisibility(View.GONE);
        }

        // Today's date as yyyy-MM-dd in the default time zone. The reward check below runs only
        // when it equals the date string stored for the last DownWafa click.
        Date currentDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); // 设置日期格式
        String currentDayStr = sdf.format(currentDate); // 将日期对象转换为字符串
        if (currentDayStr.equals(PrefUtils.getString(AppContextHolder.getContext(), PreferenceKeys.hadClickDownWafaKey, ""))) {
            // When unreadCount is 1 this returns early, skipping both the success dialog and the
            // log line below.
            if (UserSessionState.unreadCount == 1) {
                return;
            } else {
                // The success dialog appears on every resume that day until the server reward flag
                // is stored as true, which queryUserMatchCardNum does when unreadCount is 1.
                if (!PrefUtils.getBoolean(AppContextHolder.getContext(), PreferenceKeys.getWafaRewardFromHttpKey, false)) {
                    DownWafaSuccessDialog downWafaSuccessDialog = new DownWafaSuccessDialog(getActivity());
                    downWafaSuccessDialog.show();
                }
            }
        }
        Logger.logWithTag("PreViewfragment", "onResume ");
    }

    @Override
    public void onStart() {
        super.onStart();

    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mypreview;
    }

    public View mIVWafaDown;

    @Override
    public void afterInject(View rootView) {
        this.rootView = rootView;
        EventBus.getDefault().register(this);
        //动态获取状态栏高度修改控件高度
        int statusBarHeight = ScreenUtils.getStatusBarHeight(getActivity());
        rootView.findViewById(R.id.statusBarHeight).setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, statusBarHeight));
        iv_signIn = rootView.findViewById(R.id.iv_sign_in);
        mTvBeanNum = rootView.findViewById(R.id.tv_diamonds_num);
        tv_freecard_num = rootView.findViewById(R.id.tv_freecard_num);
        tv_receive_tomorrow = rootView.findViewById(R.id.tv_receive_tomorrow);
        tv_freecard_get = rootView.findViewById(R.id.tv_freecard_get);
        mTvNumber = rootView.findViewById(R.id.tv_number);
        tv_match_price = rootView.findViewById(R.id.tv_match_price);
        tv_freecard_time = rootView.findViewById(R.id.tv_freecard_time);
        svga_match = rootView.findViewById(R.id.svga_match);
        svga_anchor_avatar = rootView.findViewById(R.id.svga_anchor_avatar);
        // setUserInfo and initClick use mTvBeanNum, iv_signIn and svga_match, so they must run
        // after the findViewById calls above.
        setUserInfo();
        initClick();
        // Chains the avatar animations: each finished animation loads a randomly chosen avatar
        // file with this same callback, so the cycle repeats until the view or activity is gone.
        SVGACallback svgaCallback = new SVGACallback() {
            @Override
            public void onStep(int frame, double percentage) {

            }

            @Override
            public void onFinished() {
                // 随机切换下一个主播头像动画
                if (svga_anchor_avatar != null && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                    Random random = new Random();  //创建随机数对象
                    // nextInt(3) returns 0, 1 or 2, one per avatar file. The same file can be
                    // picked twice in a row.
                    int i = random.nextInt(3); //设定随机数的范围
                    switch (i) {
                        case 0:
                            SvgaLoader.loadSvgaWithCallback(AppContextHolder.getContext(), "mypreview_anchor_avatar_1.svga", svga_anchor_avatar, this);
                            break;
                        case 1:
                            SvgaLoader.loadSvgaWithCallback(AppContextHolder.getContext(), "mypreview_anchor_avatar_2.svga", svga_anchor_avatar, this);
                            break;
                        case 2:
                            SvgaLoader.loadSvgaWithCallback(AppContextHolder.getContext(), "mypreview_anchor_avatar_3.svga", svga_anchor_avatar, this);
                            break;
                    }
                }
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onRepeat() {

            }


        };
        // The match animation is loaded without a callback, and the avatar cycle always starts
        // with the first file.
        SvgaLoader.loadSvgaFromUrlString(AppContextHolder.getContext(), "mypreview_match.svga", svga_match);
        SvgaLoader.loadSvgaWithCallback(AppContextHolder.getContext(), "mypreview_anchor_avatar_1.svga", svga_anchor_avatar, svgaCallback);

        rootView.findViewById(R.id.iv_freecard_question).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RuleDialog(getActivity()).show();
            }
        });
        rootView.findViewById(R.id.rl_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // recType 1 marks a user tap, which enables the TomorrowDialog and CountdownDialog
                // follow-ups in jionActivity. downloadWafa is 0.
                jionActivity(1, 0);
            }
        });
        mIVWafaDown = rootView.findViewById(R.id.rl_freecard);
        // The DownWafa entry shows only while the server reward flag is unset and the pay switch
        // is on; otherwise it is hidden.
        if (!PrefUtils.getBoolean(AppContextHolder.getContext(), PreferenceKeys.getWafaRewardFromHttpKey, false)) {
            mIVWafaDown.setVisibility(View.VISIBLE);
            if (!ServiceLocator.getService(IPayService.class).isPaySwitch()) {
                mIVWafaDown.setVisibility(View.GONE);
            }
        } else {
            mIVWafaDown.setVisibility(View.GONE);
        }
        mIVWafaDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().trackEvent("Dorvolio_wafa_ad_click", null);
                new DownWafaDialog(getActivity()).show();
            }
        });
        // When selectedCardIndex is 0, the counter animation, the card query and the one-time
        // automatic claim start right away.
        if (UserSessionState.selectedCardIndex == 0) {
            startAnimationView();
        }
        // With the pay switch off, the entry ends up hidden whichever branch ran above.
        if (!ServiceLocator.getService(IPayService.class).isPaySwitch()) {
            mIVWafaDown.setVisibility(View.GONE);
        }
        if (UserStore.isVip()) {
            mTvBeanNum.setVisibility(View.VISIBLE);
        } else {
            mTvBeanNum.setVisibility(View.GONE);
        }
    }

    /**
     * 加载用户匹配金额
     **/
    private void queryRandomInfo() {
        // The request carries only the user id. On success the card count goes to session state
        // and randomPrice goes to both the field and the session. Until that happens matchPrice
        // stays at 20.
        UserBaseAo userBaseAo = new UserBaseAo();
        userBaseAo.userId = UserStore.getUserId();
        HomeRequests.loadRandomInfo(userBaseAo, new RetrofitCallback<QueryRandomInfoBean>() {
            @Override
            public void onSuccess(QueryRandomInfoBean queryRandomInfoBean) {
                UserSessionState.matchCardNum = queryRandomInfoBean.cardNum;
                matchPrice = queryRandomInfoBean.randomPrice;
                UserSessionState.matchPrice = matchPrice;
            }
        });
    }

    public Handler handler = new Handler();
    public SVGAImageView svga_match;
    /**
     * Default price shown in tv_match_price until queryRandomInfo succeeds, e.g. a VIP with 0
     * cards sees "20".
     */
    public int matchPrice = 20;

    public void startAnimationView() {
        // svga_match is null before afterInject, so a call that early does nothing, including the
        // session flag change below.
        if (svga_match != null) {
            UserSessionState.isChatConnected = true;
            RandomCounterAnimator.animateRandomCount(mTvNumber, mRepeatHandler);
            queryUserMatchCardNum(); // 调用查询用户持有卡片数量的方法
            // Only the first call that gets past the null check sends the automatic claim with
            // recType 0; later calls animate and query only.
            if (auotGetJionActiivty) {
                jionActivity(0, 0);
                auotGetJionActiivty = false;
            }
        }

    }

    private void queryUserMatchCardNum() {
        // 在这里调用查询用户持有卡片数量的逻辑
        MatchCardHelper.loadMatchCardInfo(new MatchCardHelper.MatchCardCallback() {
            @Override
            public void onExpireTimeReceived(long expireTime) {
                // unreadCount 1 hides the entry and stores the reward flag. That flag also hides
                // the entry in later afterInject calls and stops the success dialog in onResume.
                if (UserSessionState.unreadCount == 1) {
                    mIVWafaDown.setVisibility(View.GONE);
                    PrefUtils.putBoolean(AppContextHolder.getContext(), PreferenceKeys.getWafaRewardFromHttpKey, true);
                } else {
                    mIVWafaDown.setVisibility(View.VISIBLE);
                    if (!ServiceLocator.getService(IPayService.class).isPaySwitch()) {
                        mIVWafaDown.setVisibility(View.GONE);
                    }
                }
                tv_freecard_num.setText(UserSessionState.matchCardNum + "");
                // The price label appears only for a VIP with zero cards. For example, a VIP with
                // 0 cards sees "20", a VIP with 2 cards sees nothing, and a non-VIP never sees it.
                if (UserStore.isVip()) {
                    if (UserSessionState.matchCardNum > 0) {
                        tv_match_price.setVisibility(View.GONE);
                    } else {
                        tv_match_price.setVisibility(View.VISIBLE);
                        tv_match_price.setText(matchPrice + "");
                    }
                } else {
                    tv_match_price.setVisibility(View.GONE);
                }
                EventBusBaseData eventBusBaseData = new EventBusBaseData();
                eventBusBaseData.KEY = EventBusBaseData.getMatchCard;
                eventBusBaseData.map = new HashMap<>();
                eventBusBaseData.map.put("from", "PreViewFragment");
                EventBus.getDefault().post(eventBusBaseData);
            }
        });
    }

    Handler freeCardTimeHandler = new Handler();

    //领取赠送视频卡
    private void jionActivity(int recType, int downloadWafa) {
        //1秒内重复点击不再请求
        if (System.currentTimeMillis() - lastJionActivityTime < 1000) {
            return;
        }
        //参加活动
        QueryDailySignInAo queryDailySignInAo = new QueryDailySignInAo();
        queryDailySignInAo.userId = UserStore.getUserId();
        queryDailySignInAo.activityType = "108";
        QueryDailySignInAo.ExtraBean extra = new QueryDailySignInAo.ExtraBean();
        extra.recType = recType;
        extra.downloadWafa = downloadWafa;
        queryDailySignInAo.extra = JsonUtils.toJson(extra);
        lastJionActivityTime = System.currentTimeMillis();
        HomeRequests.joinActivity(queryDailySignInAo, new RetrofitCallback<JoinActivityCardBeanExtra>() {
            @Override
            public void onSuccess(JoinActivityCardBeanExtra joinActivityCardBeanExtra) {
                // The response can arrive after the screen is gone, so all UI work is skipped
                // then.
                if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
                    return;
                }
                if (joinActivityCardBeanExtra != null) {
                    // The reply's extra string is decoded to JoinActivityCardBean; a null result
                    // skips every UI change.
                    JoinActivityCardBean joinActivityCardBean = JsonUtils.fromJson(joinActivityCardBeanExtra.getExtra(), JoinActivityCardBean.class);
                    if (joinActivityCardBean != null) {
                        // A first award with goodsNum above 0 stores the dialog flag and shows
                        // MatchCardDialog with that count, e.g. goodsNum 1 shows one card.
                        if (joinActivityCardBean != null && joinActivityCardBean.receivedAwards != null && joinActivityCardBean.receivedAwards.size() > 0 && joinActivityCardBean.receivedAwards.get(0).goodsNum > 0) {
                            PrefUtils.putBoolean(AppContextHolder.getContext(), PreferenceKeys.showMatchCardDialogKey, true);
                            MatchCardDialog matchCardDialog = new MatchCardDialog(getActivity(), joinActivityCardBean.receivedAwards.get(0).goodsNum, true);
                            matchCardDialog.show();
                        }
                        // tomorrowRec 1 shows only the tomorrow label. A tap that earned no award
                        // also shows TomorrowDialog.
                        if (joinActivityCardBean.tomorrowRec == 1) { // 如果是明天可领取
                            tv_receive_tomorrow.setVisibility(View.VISIBLE);
                            tv_freecard_time.setVisibility(View.GONE);
                            tv_freecard_get.setVisibility(View.GONE);
                            if (recType == 1 && (joinActivityCardBean.receivedAwards == null || joinActivityCardBean.receivedAwards.size() == 0)) {
                                // 太早来啦？
                                if (joinActivityCardBean != null && joinActivityCardBean.tomorrowRec == 1) {
                                    TomorrowDialog tomorrowDialog = new TomorrowDialog(getActivity());
                                    tomorrowDialog.show();
                                }
                            }
                        }
                        // Cancels any running countdown before a new one may start, so repeated
                        // responses never run two timers that both lower freeCardTime.
                        freeCardTimeHandler.removeCallbacksAndMessages(null);
                        // Together with the tomorrowRec branch this gives three states:
                        // tomorrowRec 1 means tomorrow, countDown <= 0 shows the claim button, and
                        // countDown > 0 starts the countdown.
                        if (joinActivityCardBean.countDown <= 0 && joinActivityCardBean.tomorrowRec != 1) { // 如果倒计时为0并且不是明天可领取
                            tv_receive_tomorrow.setVisibility(View.GONE);
                            tv_freecard_time.setVisibility(View.GONE);
                            tv_freecard_get.setVisibility(View.VISIBLE);
                        } else if (joinActivityCardBean.countDown > 0 && joinActivityCardBean.tomorrowRec != 1) {
                            tv_receive_tomorrow.setVisibility(View.GONE);
                            tv_freecard_time.setVisibility(View.VISIBLE);
                            tv_freecard_get.setVisibility(View.GONE);
                            //倒计时
                            freeCardTime = joinActivityCardBean.countDown;
                            tv_freecard_time.setText(TimeFormatter.formatDuration(freeCardTime * 1000));
                            // Runs once a second and posts itself again while time remains. With
                            // countDown 3 the label reads 3, then 2, 1 and 0, and at 0 the
                            // runnable stops and swaps in the claim button.
                            freeCardTimeHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    freeCardTime--;
                                    tv_freecard_time.setText(TimeFormatter.formatDuration(freeCardTime * 1000));
                                    if (freeCardTime > 0) {
                                        freeCardTimeHandler.postDelayed(this, 1000);
                                        ///1秒执行一次倒计时
                                    } else {
                                        //倒计时结束 显示可领取
                                        tv_receive_tomorrow.setVisibility(View.GONE);
                                        tv_freecard_time.setVisibility(View.GONE);
                                        tv_freecard_get.setVisibility(View.VISIBLE);
                                    }
                                }

                            }, 1000);


                        }
                    }
                    // This is checked apart from tomorrowRec: a tap during a running countdown
                    // with no award shows CountdownDialog with the remaining seconds.
                    if (recType == 1 && joinActivityCardBean != null && joinActivityCardBean.countDown > 0 && (joinActivityCardBean.receivedAwards == null || joinActivityCardBean.receivedAwards.size() == 0)) {
                        //太早啦来啦？
                        CountdownDialog matchCardDialog = new CountdownDialog(getActivity(), joinActivityCardBean.countDown);
                        matchCardDialog.show();
                    }
                }
            }
        });
    }

    public void setUserInfo() {
        // The account refresh is asynchronous; only on success does the gold label change, and it
        // reads the value from the stored register.
        AccountRefresher.refreshAccount(new AccountRefresher.RefreshCallback() {
            @Override
            public void onSuccess() {
                RegisterBean loginInfo = UserStore.getRegister(AppContextHolder.getContext());
                UserInfoBean userInfo = loginInfo.userInfo;
                mTvBeanNum.setText(String.valueOf(loginInfo.userInfo.gold));
            }
        });

        // The sign-in icon is shown right away, without waiting for the refresh.
        iv_signIn.setVisibility(View.VISIBLE);
    }

    private void initClick() {
        mTvBeanNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the purchase screen with the userId from the userInfo field and the
                // constant 14.
                ServiceLocator.getService(DorvolioService.class).startPurchaseActivity(getActivity(), userInfo.userId, 14);
            }
        });
        svga_match.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three outcomes. A non-VIP with 0 cards gets the VIP dialog. A VIP with 0 cards
                // and gold below matchPrice gets the diamond dialog, e.g. gold 15 against price
                // 20. Anyone else goes to goMatch, including a non-VIP who holds cards. Both
                // failure paths log the card count and gold.
                if (UserStore.isVip() == false && UserSessionState.matchCardNum == 0) {
                    //开通会员页面
                    ServiceLocator.getService(DorvolioService.class).getVipDialog(getActivity(), 0, null).show();
                    HashMap<String, String> extra = new HashMap<>();
                    extra.put("from", from);
                    extra.put("matchCardNum", String.valueOf(UserSessionState.matchCardNum));
                    extra.put("UserGold", String.valueOf(UserStore.getGold()));
                    EventTracker.getInstance().trackEvent("Dorvolio_click_random_new_fail", extra);
                } else if (UserStore.isVip() == true && UserSessionState.matchCardNum == 0 && UserStore.getGold() < UserSessionState.matchPrice) {
                    //金币不足
                    ServiceLocator.getService(DorvolioService.class).getDiamondDialog(getActivity(), null).show();
                    HashMap<String, String> extra = new HashMap<>();
                    extra.put("from", from);
                    extra.put("matchCardNum", String.valueOf(UserSessionState.matchCardNum));
                    extra.put("UserGold", String.valueOf(UserStore.getGold()));
                    EventTracker.getInstance().trackEvent("Dorvolio_click_random_new_fail", extra);
                } else {
                    HashMap<String, String> extra = new HashMap<>();
                    extra.put("from", from);
                    EventTracker.getInstance().trackEvent("Dorvolio_click_random_new", extra);
                    goMatch();
                }
            }
        });

        iv_signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VIPs get SignInDialog on the current activity, but only if it is still alive;
                // non-VIPs get NotVipDialog on that activity with no such check.
                if (UserStore.isVip()) {
                    ///判断有当前的Activity
                    if (AppActivityManager.getInstance().getCurrentActivity() != null && !AppActivityManager.getInstance().getCurrentActivity().isDestroyed() && !AppActivityManager.getInstance().getCurrentActivity().isFinishing()) {
                        SignInDialog sign_in_dialog = new SignInDialog(AppActivityManager.getInstance().getCurrentActivity());
                        sign_in_dialog.show();
                    }
                } else {

                    NotVipDialog not_vip_dialog = new NotVipDialog(AppActivityManager.getInstance().getCurrentActivity());
                    not_vip_dialog.show();
                }
            }
        });
    }


    private void goMatch() {
        EventTracker.getInstance().trackEvent("Dorvolio_home_random_click", null);
        HashMap<String, String> params = new HashMap<>();
        params.put("from", "fromMyPrevivew");
        // A VIP with pendingRequestCount of 3 or more sees RandomPopularDialog instead of
        // matching. Otherwise the label is set and the live screen opens with userInfo.id as a
        // string.
        if (UserSessionState.pendingRequestCount >= 3 && UserStore.isVip()) {
            RandomPopularDialog randomPopularDialog = new RandomPopularDialog(getActivity());
            randomPopularDialog.show();
        } else {
            UserSessionState.currentLabel = "fromMyPrevivew";
            ServiceLocator.getService(IArgoraService.class).goLiveActivity(getActivity(), userInfo.id + "", "FromRandomMatch");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration from afterInject and clears both handlers, so the counter and
        // countdown runnables stop writing to views.
        EventBus.getDefault().unregister(this);
        mRepeatHandler.removeCallbacksAndMessages(null);
        freeCardTimeHandler.removeCallbacksAndMessages(null);
    }

    private int lastRandom = 0;

    /**
     * Runs on the main thread. signSuccess refreshes the account before showing gold, getMatchCard
     * shows the session card count, and getBeanChange reads the stored gold with no network call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventBusBaseData eventBusBaseData) {
        if (eventBusBaseData.KEY.equals(EventBusBaseData.signSuccess)) {
            AccountRefresher.refreshAccount(new AccountRefresher.RefreshCallback() {
                @Override
                public void onSuccess() {
                    userInfo = UserStore.getRegister(AppContextHolder.getContext()).userInfo;
                    mTvBeanNum.setText(String.valueOf(userInfo.gold));
                }
            });

        } else if (eventBusBaseData.KEY.equals(EventBusBaseData.getMatchCard)) {
            tv_freecard_num.setText(UserSessionState.matchCardNum + "");
            // getMatchCard events must carry a non-null map. Only one whose "from" is
            // "downWafaSuccess" hides the DownWafa entry.
            HashMap<String, String> extra = eventBusBaseData.map;
            if (extra.containsKey("from")) {
                if (TextUtils.equals(extra.get("from"), "downWafaSuccess")) {
                    mIVWafaDown.setVisibility(View.GONE);
                }
            }
        } else if (eventBusBaseData.KEY.equals(EventBusBaseData.getBeanChange)) {
            userInfo = UserStore.getRegister(AppContextHolder.getContext()).userInfo;
            mTvBeanNum.setText(String.valueOf(userInfo.gold));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payFinish(PayStatus payStatus) {
        userInfo = UserStore.getRegister(AppContextHolder.getContext()).userInfo;
        mTvBeanNum.setText(String.valueOf(userInfo.gold));

    }
}
