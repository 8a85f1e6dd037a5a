/*
 * Builds the profile tab, which shows the stored user's avatar, nickname and id, then refreshes
 * the user from the server and shows or hides the VIP, coin, anchor, agency and phone-binding rows
 * from the result. afterInject wires the views and starts the first fetch. onResume refetches only
 * for non-VIP users and otherwise redraws the VIP rows from the stored register. EventBus
 * subscribers refetch after a payment, hide the phone red dot after binding, mark the header stale
 * on user updates and offer the SVIP guide. The showSvip flag and a persistent preference keep
 * that guide from being scheduled twice.
 */
package com.belrivex.dorvolio.dorvolio.mine;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.binioter.guideview.Guide;
import com.binioter.guideview.GuideBuilder;
import com.google.gson.Gson;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.quvideo.xiaoying.common.MD5;
import com.dynamicload.framework.context.AppContextHolder;
import com.belrivex.service.app.IAppInfoService;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.service.db.DBService;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.pay.PayFromSource;
import com.belrivex.service.pay.PayStatus;
import com.belrivex.service.rongim.IRongIMService;
import com.belrivex.service.dorvolio.DorvolioService;
import com.belrivex.dorvolio.common.base.BaseFragment;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.util.ImageLoader;
import com.belrivex.dorvolio.common.util.LevelIconHelper;
import com.belrivex.dorvolio.common.util.ScreenUtils;
import com.belrivex.dorvolio.common.user.AppConfig;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserLevelBean;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.dorvolio.ActivityLauncher;
import com.belrivex.dorvolio.dorvolio.R;
import com.belrivex.dorvolio.dorvolio.event.CountFactory;
import com.belrivex.dorvolio.dorvolio.guide.SvipGuideLayer;
import com.belrivex.dorvolio.dorvolio.helper.AccountRefresher;
import com.belrivex.dorvolio.dorvolio.helper.AppConfigs;
import com.belrivex.dorvolio.dorvolio.home.data.SvipConditionBean;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioEditAo;
import com.belrivex.dorvolio.dorvolio.mine.helper.H5Urls;
import com.belrivex.dorvolio.dorvolio.mine.helper.UrlParamHelper;
import com.belrivex.dorvolio.dorvolio.network.NetworkApi;
import com.belrivex.dorvolio.dorvolio.network.data.QueryLevelAo;
import com.belrivex.dorvolio.dorvolio.network.data.VsUserAo;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    private ImageView ivAvatar;
    private TextView tvUserId;
    private TextView tvNickname;

    private ImageView mIvEdit;
    private RelativeLayout rlSecret;
    private RelativeLayout rlAbout;
    private RelativeLayout rlAbout2;

    private RelativeLayout rlVipCenter;
    private RelativeLayout rlVipCenterNew;
    private RelativeLayout rlAccountBinding;
    private TextView tv_diamonds_num;
    public View mRelativityRole;

    public View mRedDot;

    public View mRelativityAnchor;

    public View mRelativityAgency;

    private ImageView mIvLevel;
    private RelativeLayout rl_coin;

    /**
     * Cached from the stored register by refreshUserInfoUI. onClick treats null as no logged-in
     * user and finishes the activity, while getUserInfo and the avatar click read its ids
     * directly.
     */
    private UserInfoBean userInfoBean;
    /**
     * Loaded by refreshUserInfoUI. getUserInfo replaces its userInfo with the server copy and
     * saves it back to storage.
     */
    private RegisterBean registerBean;
    View root;
    /**
     * Set by userUpdateEvent and consumed by onResume, which reloads the header from storage once
     * and then clears it.
     */
    private boolean bNeedRefreshUserInfo = false;
    /**
     * Main-looper handler used to run the SVIP guide 100 ms after showSvipGuide schedules it.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine_new;
    }

    @Override
    protected void afterInject(View view) {
        // Kept so showSvipGuide can find the SVIP rows later. setChoice returns early while this
        // is still null.
        root = view;
        // Registered here and unregistered in onDestroy, so the subscriber methods keep receiving
        // events on the main thread for the fragment's whole lifetime.
        EventBus.getDefault().register(this);

        // Sizes the spacer view to the status bar height so the header starts below it.
        // ConstraintLayout params are set on it, matching its parent.
        int statusBarHeight = ScreenUtils.getStatusBarHeight(getActivity());
        view.findViewById(R.id.statusBarHeight).setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, statusBarHeight));

        ivAvatar =  view.findViewById(R.id.iv_avatar);
        tvNickname = view.findViewById(R.id.tv_nickname);
        tvUserId = view.findViewById(R.id.tv_id);
        rlVipCenter = view.findViewById(R.id.rl_vip_center);
        rlVipCenterNew = view.findViewById(R.id.rl_vip_center_new);
        tv_diamonds_num = view.findViewById(R.id.tv_diamonds_num);
        rlAbout = view.findViewById(R.id.rl_about);
        rlAbout2 = view.findViewById(R.id.rl_about2);
        rlSecret = view.findViewById(R.id.rl_secret);
        rl_coin =  view.findViewById(R.id.rl_coin);
        mIvEdit = view.findViewById(R.id.iv_edit);
        mIvLevel =  view.findViewById(R.id.iv_level);
        rlAccountBinding = view.findViewById(R.id.rl_account_binding);
        mRedDot = view.findViewById(R.id.view_dot);

        mIvEdit.setOnClickListener(this);
        rlVipCenter.setOnClickListener(this);
        rlVipCenterNew.setOnClickListener(this);
        rlAbout.setOnClickListener(this);
        rlAbout2.setOnClickListener(this);
        rlSecret.setOnClickListener(this);
        rl_coin.setOnClickListener(this);
        rlAccountBinding.setOnClickListener(this);

        mRelativityRole = view.findViewById(R.id.rl_role);
        mRelativityAgency = view.findViewById(R.id.rl_agency);
        mRelativityAnchor = view.findViewById(R.id.rl_anchor);

        mRelativityRole.setOnClickListener(this);
        mRelativityAnchor.setOnClickListener(this);
        mRelativityAgency.setOnClickListener(this);

        // The clear-data row is hidden here, and nothing in this class shows it again.
        rlSecret.setVisibility(View.GONE);

        // Fills the header from storage first, so cached data is on screen before the network
        // fetch below returns.
        refreshUserInfoUI();

        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user's own profile. The flag and the source tag are passed to the
                // launcher as they are.
                ActivityLauncher.startPersonalActivity(getActivity(), userInfoBean.userId, true, AppConfig.getAppId(), "MineFragment");
            }
        });

        initCopyRel(view);
        getUserInfo();

        String svipJson = AppConfigs.getConfigValue("svipCondition");

        // showSvipGuide makes this row visible once the level condition holds. Its click opens the
        // same page as the guide's button.
        view.findViewById(R.id.rl_jionSvip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goSvipWebView();
            }
        });
    }

    /**
     * Shows the SVIP rows once the stored level reaches the configured threshold. Only after the
     * slide-guide flag is set does it overlay a spotlight guide on the profile anchor view, at
     * most once until resetData clears the flag.
     */
    private void showSvipGuide() {
        String svipJson = AppConfigs.getConfigValue("svipCondition");

        // The config JSON is parsed on each call, and callers check that it is non-empty first.
        // Example: with a threshold level of 5, a stored level of 4 returns here and the rows stay
        // unchanged, while level 5 or 6 goes on.
        SvipConditionBean conditionBean = new Gson().fromJson(svipJson, SvipConditionBean.class);
        RegisterBean  register = UserStore.getRegister(AppContextHolder.getContext());
        if(register.userInfo.level < conditionBean.level) {
            return;
        }

        root.findViewById(R.id.rl_jionSvip).setVisibility(View.VISIBLE);
        root.findViewById(R.id.view_line_svip).setVisibility(View.VISIBLE);

        // Continues only once the slide-guide flag has been set true. Until then, later calls
        // simply retry this check.
        boolean firstUseForGuide = PrefUtils.getBoolean(AppContextHolder.getContext(), PreferenceKeys.showSlideGuideViewKey, false);
        if(!firstUseForGuide) {
            return;
        }
        // This in-memory guard makes repeated onResume and event calls schedule the delayed task
        // at most once per fragment instance.
        if(showSvip) {
            return;
        }
        showSvip = true;
        View viewMinePoint = root.findViewById(R.id.view_mine_point);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The persistent flag is read again inside the task, so a guide shown in an
                // earlier session is not repeated.
                boolean showed = PrefUtils.getBoolean(AppContextHolder.getContext(), PreferenceKeys.svipGuideViewKey, false);
                if(showed) {
                    return;
                }
                GuideBuilder builder = new GuideBuilder();
                // A zero corner radius and zero padding fit the highlight to the anchor view's
                // bounds.
                builder.setTargetView(viewMinePoint).setAlpha(150).setHighTargetCorner(0).setHighTargetPadding(0);
                builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onShown() {

                    }
                });
                SvipGuideLayer svipGuideLayer = new SvipGuideLayer();
                builder.addComponent(svipGuideLayer);
                Guide guideView = builder.createGuide();
                // The layer's button opens the SVIP page and dismisses the guide it belongs to.
                svipGuideLayer.setClickCallback(new SvipGuideLayer.SvipClickCallback() {
                    @Override
                    public void onClick() {
                        goSvipWebView();
                        guideView.dismiss();
                    }
                });
                guideView.show(getActivity());
                // The flag is written right after showing, so the guide counts as seen even if the
                // user never taps it.
                PrefUtils.putBoolean(AppContextHolder.getContext(), PreferenceKeys.svipGuideViewKey, true);
            }
        }, 100);

    }

    /**
     * Fetches the user by id, saves the result into the register, then asks AccountRefresher to
     * refresh and redraws the rows from the register it reloads. For a VIP it also fetches the
     * level. It then writes the grade into the session and the stored register, sets the level
     * icon, updates IM system user info, posts getBeanChange and sets the binding row. Both
     * network callbacks return early if the activity is gone or finishing, because they touch
     * views.
     */
    private void getUserInfo() {
        VsUserAo vida = new VsUserAo();
        // This lookup sends the id field, while the level query below sends userId.
        vida.vsId = String.valueOf(userInfoBean.id);
        NetworkApi.queryUserInfo(vida, new RetrofitCallback<UserInfoBean>() {
            @Override
            public void onSuccess(UserInfoBean newUserInfo) {
                if (getActivity() == null)
                    return;
                if (getActivity().isDestroyed() || getActivity().isFinishing()) {
                    return;
                }
                // The server object replaces the cached userInfo in the register before it is
                // saved.
                registerBean.userInfo = newUserInfo;
                UserStore.saveRegister(AppContextHolder.getContext(), registerBean);
                AccountRefresher.refreshAccount(new AccountRefresher.RefreshCallback() {
                    @Override
                    public void onSuccess() {
                        RegisterBean registerBeanLocal = UserStore.getRegister(AppContextHolder.getContext());
                        UserInfoBean userInfo = registerBeanLocal.userInfo;
                        // Anchor and agency rows are only switched to visible here, and nothing in
                        // this class hides them again.
                        if (userInfo.isAnchor()) {
                            mRelativityAnchor.setVisibility(View.VISIBLE);
                        }
                        if (userInfo.isFamily()) {
                            mRelativityAgency.setVisibility(View.VISIBLE);
                        }
                        if (userInfo.isVip()) {
                            rl_coin.setVisibility(View.VISIBLE);
                            rlVipCenterNew.setVisibility(View.VISIBLE);
                            rlVipCenter.setVisibility(View.GONE);

                            // The red dot marks a VIP with no mobile number. getBindPhone hides it
                            // when a bindPhone event arrives.
                            if (TextUtils.isEmpty(userInfo.mobile)) {
                                mRedDot.setVisibility(View.VISIBLE);
                            } else {
                                mRedDot.setVisibility(View.GONE);
                            }
                            // Concatenating with an empty string turns gold into display text.
                            tv_diamonds_num.setText("" + userInfo.gold);

                            QueryLevelAo qLa = new QueryLevelAo();
                            qLa.userId = userInfo.userId;
                            NetworkApi.queryUserLevel(qLa, new RetrofitCallback<UserLevelBean>() {
                                @Override
                                public void onSuccess(UserLevelBean userLevelBean) {
                                    if (getActivity() == null)
                                        return;
                                    if (getActivity().isDestroyed() || getActivity().isFinishing()) {
                                        return;
                                    }
                                    // Both the session user and the reloaded register get the new
                                    // grade, so they agree before isVIPCustomer reads the level
                                    // below.
                                    userInfo.level = userLevelBean.grade;
                                    UserSessionState.mUserInfoBean = userInfo;
                                    registerBeanLocal.userInfo.level = userLevelBean.grade;
                                    UserStore.saveRegister(AppContextHolder.getContext(), registerBeanLocal);
                                    showUILevel(userLevelBean);

                                    ServiceLocator.getService(IRongIMService.class).setSystemUserInfo();
                                    EventBusBaseData eventBusBaseData = new EventBusBaseData();
                                    eventBusBaseData.KEY = EventBusBaseData.getBeanChange;
                                    EventBus.getDefault().post(eventBusBaseData);

                                    // Runs after the grade is saved, so the threshold check uses
                                    // the fresh level.
                                    if (isVIPCustomer()) {
                                        rlAccountBinding.setVisibility(View.VISIBLE);
                                    } else {
                                        rlAccountBinding.setVisibility(View.GONE);
                                    }
                                }
                            });

                        } else {
                            // For a non-VIP, the coin row and the new center are hidden and the
                            // plain VIP center entry is shown instead.
                            rl_coin.setVisibility(View.GONE);
                            rlVipCenterNew.setVisibility(View.GONE);
                            rlVipCenter.setVisibility(View.VISIBLE);
                        }

                    }
                });


            }
        });
    }

    private void showUILevel(UserLevelBean userLevelBean) {
        LevelIconHelper.setLevelIcon(userLevelBean.grade, mIvLevel);
    }

    /**
     * The copy row is always hidden when the view is set up.
     */
    private void initCopyRel(View view) {
        view.findViewById(R.id.rl_copy).setVisibility(View.GONE);
    }

    /**
     * A null register leaves userInfoBean as it was. A register without a user sets userInfoBean
     * to null and leaves the header untouched.
     */
    private void refreshUserInfoUI() {
        registerBean = UserStore.getRegister(getContext());
        if (registerBean != null) {
            userInfoBean = registerBean.userInfo;
            if (userInfoBean != null) {
                ImageLoader.loadImage(ivAvatar, userInfoBean.headImg);
                tvNickname.setText(userInfoBean.nickname);
                // Example: an id of 1024 is shown as "ID: 1024".
                tvUserId.setText("ID: " + userInfoBean.id);
            }
        }
    }

    /**
     * Dispatches row clicks once a user is cached and the click is not too fast after the previous
     * one. The binding and feedback checks are separate ifs before the else-if chain. Because each
     * view equals only itself, at most one branch runs per click.
     */
    @Override
    public void onClick(View view) {
        if (userInfoBean == null) {
            getActivity().finish();
            return;
        }
        if (ClickUtils.isFastClick()) {
            return;
        }

        if (view.equals(rlAccountBinding)) {
            ActivityLauncher.startPhoneBindingActivity();
        }

        if (view.equals(rlAbout2)) {
            ActivityLauncher.startFeedbackActivity(0);
        }
        if (view.equals(rlAbout)) {
            startActivity(new Intent(getActivity(), AboutActivity.class));
        } else if (view.equals(rlVipCenter) ||view.equals(rlVipCenterNew)) {
            // VIP state is read from storage at click time, so a purchase saved since the last
            // refresh opens the VIP center.
            if (UserStore.getRegister(AppContextHolder.getContext()).userInfo.isVip()) {
                ActivityLauncher.startVipCenterActivity();
            } else {
                ActivityLauncher.startVipActivity();
                // Records the purchase origin in static PayFromSource fields right after the VIP
                // screen is launched.
                PayFromSource.payFrom = "From_Membership_Center";
                PayFromSource.robotNickName = "MineFragment";
                PayFromSource.robotUid = "0000";
            }
        } else if (view.equals(mIvEdit)) {//编辑
            ActivityLauncher.startEditUserInfoActivity(getActivity());
        } else if (view.equals(rlSecret)) {//清除数据
            AppConfig.isQA();
            DorvolioEditAo dorvolioEditAo = new DorvolioEditAo();
            dorvolioEditAo.userId = userInfoBean.userId;
            // Rotates the stored device id, replacing anything after the first underscore with the
            // current time in milliseconds. Example: "abc_111" and "abc" both become "abc_"
            // followed by the current millis.
            String deviceId = String.valueOf(PrefUtils.getString(mContext, "device_id", ""));
            dorvolioEditAo.device = deviceId;
            String changedDeviceId = deviceId;
            if (deviceId.contains("_")) {
                // split gives the text before the first underscore in element 0, so "abc_1_2" also
                // keeps only "abc".
                String[] deviceInfo = deviceId.split("_");
                changedDeviceId = deviceInfo[0] + "_" + System.currentTimeMillis();
                // This write takes a second clock read, but resetData writes changedDeviceId last,
                // so the stored id ends up equal to changedDeviceId.
                PrefUtils.putString(AppContextHolder.getContext(), "device_id", deviceInfo[0] + "_" + System.currentTimeMillis());
            } else {
                changedDeviceId = deviceId + "_" + System.currentTimeMillis();
                PrefUtils.putString(AppContextHolder.getContext(), "device_id", deviceId + "_" + System.currentTimeMillis());
            }

            // Clears the stored register, routes to login, and clears IM state and blocked ids.
            // resetData runs before the activity is finished because it writes through
            // getActivity() and getContext().
            ToastUtils.show(mContext, "ok", 0);
            UserStore.clearRegister(mContext);
            ActivityLauncher.logoutToLogin(mContext);
            ServiceLocator.getService(IRongIMService.class).clear();
            UserSessionState.blockedUserIds.clear();
            resetData(changedDeviceId);
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (view.equals(rl_coin)) {
            // Opens the purchase screen with the arguments "11" and 0 passed as they are, then
            // records the coin purchase origin.
            ActivityLauncher.startPurchaseActivity(getActivity(), "11", 0);
            PayFromSource.payFrom = "FromMineFragment_Buy_Coins";
            PayFromSource.robotNickName = "MineFragment";
            PayFromSource.robotUid = "0000";
        } else if (view.equals(mRelativityAgency)) {
            // Agency and anchor rows open their page with the user parameters appended, in a web
            // view with no title.
            String url = H5Urls.getFamilyUrl();
            url = UrlParamHelper.appendUserParams(url);
            ActivityLauncher.startNormalWebview(getActivity(), url, "NO_TITLE");
        } else if (view.equals(mRelativityAnchor)) {
            String url = H5Urls.getAnchorUrl();
            url = UrlParamHelper.appendUserParams(url);
            ActivityLauncher.startNormalWebview(getActivity(), url, "NO_TITLE");
        }
    }

    /**
     * Returns app preferences to first-run values. Guide and dialog flags are set off, counters to
     * zero, and stored purchase and report lists to empty strings. Robot links are deleted from
     * the database, and the device id is set to the rotated value. isBackUserKey is set true
     * rather than cleared. The fragment must still be attached for the getActivity() and
     * getContext() writes.
     */
    private void resetData(String changedDeviceId) {
        PrefUtils.putBoolean(getActivity(), "first_login_success_show_recommend", false);
        PrefUtils.putString(AppContextHolder.getContext(), "appEventInform", "");
        PrefUtils.putBoolean(AppContextHolder.getContext(), "firstClickLike", false);
        PrefUtils.putString(AppContextHolder.getContext(), "payversion_10300", "0");
        PrefUtils.putBoolean(AppContextHolder.getContext(), PreferenceKeys.isBackUserKey, true);
        PrefUtils.putString(AppContextHolder.getContext(), "device_id", changedDeviceId);
        PrefUtils.putBoolean(AppContextHolder.getContext(), PreferenceKeys.getWafaRewardFromHttpKey, false);
        PrefUtils.putInt(AppContextHolder.getContext(), PreferenceKeys.everyDayShowRandomPopularTimeKey, 0);
        PrefUtils.putBoolean(AppContextHolder.getContext(), PreferenceKeys.showMatchCardDialogKey, false);
        PrefUtils.putBoolean(getContext(), PreferenceKeys.vipActivityShowDialogKey, false);
        ServiceLocator.getService(DBService.class).deleteRobotLinkBean();
        // Turning off the slide-guide and SVIP-guide flags means showSvipGuide waits for the slide
        // guide again, then shows the SVIP guide anew.
        PrefUtils.putBoolean(AppContextHolder.getContext(), PreferenceKeys.showSlideGuideViewKey, false);
        PrefUtils.putBoolean(AppContextHolder.getContext(), PreferenceKeys.showStatusGuideViewKey, false);
        PrefUtils.putString(AppContextHolder.getContext(), PreferenceKeys.firstShowSvipDialogDateKey, "");
        PrefUtils.putString(AppContextHolder.getContext(), PreferenceKeys.showSvipDialogEveryDayKey, "");
        PrefUtils.putBoolean(AppContextHolder.getContext(), PreferenceKeys.svipGuideViewKey, false);
        PrefUtils.putBoolean(AppContextHolder.getContext(), PreferenceKeys.needShowChooseGirlLikeKey, false);
        PrefUtils.putBoolean(AppContextHolder.getContext(), PreferenceKeys.showGoldDialogKey, false);
        PrefUtils.putInt(AppContextHolder.getContext(), PreferenceKeys.linkNumKey, 0);
        PrefUtils.putBoolean(AppContextHolder.getContext(), PreferenceKeys.localBuyVipKey, false);
        PrefUtils.putString(AppContextHolder.getContext(), PreferenceKeys.gpdataInAppKey, "");
        PrefUtils.putString(AppContextHolder.getContext(), PreferenceKeys.gpdataSubKey, "");

        PrefUtils.putString(AppContextHolder.getContext(), PreferenceKeys.reportUserIdListKey, "");
        PrefUtils.putString(AppContextHolder.getContext(), PreferenceKeys.reportVsIdListKey, "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reloads the header if an update event arrived. It refetches for non-VIP users and otherwise
     * redraws the VIP rows from storage without a network call. It then offers the SVIP guide if
     * the Mine tab is selected and sets the binding row's visibility.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (bNeedRefreshUserInfo) {
            refreshUserInfoUI();
            bNeedRefreshUserInfo = false;
        }

        // A VIP is not refetched on every resume. payFinish triggers that fetch after a payment
        // instead.
        if (!UserStore.isVip()) {
            getUserInfo();
        } else {
            UserInfoBean userInfo = UserStore.getRegister(AppContextHolder.getContext()).userInfo;

            rl_coin.setVisibility(View.VISIBLE);
            rlVipCenterNew.setVisibility(View.VISIBLE);
            rlVipCenter.setVisibility(View.GONE);

            if (TextUtils.isEmpty(userInfo.mobile)) {
                mRedDot.setVisibility(View.VISIBLE);
            } else {
                mRedDot.setVisibility(View.GONE);
            }
            tv_diamonds_num.setText("" + userInfo.gold);
        }
        //如果当前tab是我，展示svip引导
        if (UserSessionState.selectedCardIndex == 3) {
            // The config must be non-empty and the user a VIP before showSvipGuide parses it. The
            // event handler and setChoice use the same check.
            String svipJson = AppConfigs.getConfigValue("svipCondition");
            if (!TextUtils.isEmpty(svipJson) && UserStore.isVip()) {
                showSvipGuide();
            }
        }

        // Recomputed on every resume because the level can change between visits.
        if (isVIPCustomer() && rlAccountBinding != null) {
            rlAccountBinding.setVisibility(View.VISIBLE);
        } else {
            rlAccountBinding.setVisibility(View.GONE);
        }

    }

    /**
     * Lives only in memory, so a new fragment instance may schedule the guide again. The
     * persistent flag checked inside the delayed task then stops a repeat.
     */
    private boolean showSvip = false;


    /**
     * Runs on any payment status, but refetches only when the stored user is already a VIP, so
     * gold and level come from the server.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payFinish(PayStatus payStatus) {
        if (UserStore.getRegister(AppContextHolder.getContext()).userInfo.isVip()) {
            getUserInfo();
        }
    }

    /**
     * Dispatches generic events by key. bindPhone hides the red dot. The SVIP-banner and
     * jump-to-Mine keys offer the guide when the config, VIP status and selected tab allow it.
     * Other keys are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getBindPhone(EventBusBaseData eventBusBaseData) {
        if (TextUtils.equals(eventBusBaseData.KEY, EventBusBaseData.bindPhone)) {
            mRedDot.setVisibility(View.GONE);
        } else if (EventBusBaseData.showSVIPBanner.equals(eventBusBaseData.KEY) || TextUtils.equals(eventBusBaseData.KEY, EventBusBaseData.jumpToMineFragmentWithGuide)) {
            String svipJson = AppConfigs.getConfigValue("svipCondition");
            if (!TextUtils.isEmpty(svipJson) && UserStore.isVip()) {
                if (UserSessionState.selectedCardIndex == 3) {
                    showSvipGuide();
                }
            }
        }

    }

    /**
     * Public entry for offering the SVIP guide. A null root means the view is not built yet, and
     * showSvipGuide needs it.
     */
    public void setChoice() {
        String svipJson = AppConfigs.getConfigValue("svipCondition");
        if (!TextUtils.isEmpty(svipJson) && UserStore.isVip()) {
            if(root == null)
                return;
            if (UserSessionState.selectedCardIndex == 3) {
                showSvipGuide();
            }
        }
    }

    /**
     * Builds the SVIP invite URL from the base URL and user params. It then appends userId, the
     * numeric id, the session token, the appId, and gold taken from the session's online status
     * code. The sign is the upper-case MD5 of the app id concatenated with the app secret. All
     * values are concatenated as they are.
     */
    private void goSvipWebView() {
        IAppInfoService mAppInfoService = ServiceLocator.getService(IAppInfoService.class);
        String url = H5Urls.getSvipInviteUrl();
        url = UrlParamHelper.appendUserParams(url);
        RegisterBean mRegisterBean = UserStore.getRegister(getContext());
        url += "&userId=" + mRegisterBean.userInfo.userId + "&uid=" + mRegisterBean.userInfo.id
                + "&token=" + mRegisterBean.token + "&sign=" + MD5.md5(mAppInfoService.getAppId() + mAppInfoService.getAppSecret()).toUpperCase()
                + "&appId=" + mRegisterBean.userInfo.appId + "&gold=" + UserSessionState.onlineStatusCode;
        ActivityLauncher.startNormalWebview(getContext(), url, "NO_TITLE");
    }

    /**
     * Only marks the header stale. onResume does the reload, so the change appears the next time
     * the fragment resumes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userUpdateEvent(CountFactory countFactory) {
        bNeedRefreshUserInfo = true;
    }

    //判断是否是大客用户
    public static boolean isVIPCustomer() {
        // Requires VIP status and a non-empty vip_customer_level config, then compares the user's
        // level with it. Example: config "3" gives true for level 3 or 4 and false for level 2. A
        // non-numeric config throws inside the try and returns false.
        if (!UserStore.isVip()) {
            return false;
        }
        String vipBingRes = ServiceLocator.getService(DorvolioService.class).getAppConfigByKey("vip_customer_level");

        if (TextUtils.isEmpty(vipBingRes)) {
            return false;
        }
        try {
            int vip = Integer.parseInt(vipBingRes);
            // With no session user cached, falls back to the stored register's user and keeps it
            // in the session for later calls.
            if(UserSessionState.mUserInfoBean == null) {
                UserSessionState.mUserInfoBean = UserStore.getRegister(AppContextHolder.getContext()).userInfo;
            }
            if (UserSessionState.mUserInfoBean.level >= vip) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }
}
