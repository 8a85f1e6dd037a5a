/*
 * Hosts the main five-tab screen. After the layout is injected, it registers for bus events and
 * connectivity broadcasts and starts a repeating main-thread loop that replays stored UPI payment
 * results. The rest of setup waits on a language-selection screen and a server user check, both of
 * which lead to finishInit. finishInit runs once per instance: it connects the socket and
 * messaging, asks for storage and location permissions, queries pay data and builds the tabs
 * through switchTab. switchTab hides the other fragments and shows or adds the chosen one in a
 * shared container. onResume refetches remote config, which can trigger the update and SVIP
 * dialogs, and re-queries the user level; onDestroy clears both handlers, the bus registration,
 * the receiver and the wake lock.
 */
package com.belrivex.dorvolio.dorvolio.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dynamicload.framework.context.AppContextHolder;
import com.google.gson.Gson;
import com.quvideo.mobile.component.oss.OssClient;
import com.quvideo.mobile.component.oss.listener.OssEventListener;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.belrivex.service.agora.IArgoraService;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.service.db.DBService;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.pay.IPayService;
import com.belrivex.service.pay.PayStatus;
import com.belrivex.service.rongim.IRongIMService;
import com.belrivex.service.dorvolio.DorvolioService;
import com.belrivex.dorvolio.common.AppActivityManager;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.base.BaseActivity;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserBaseAo;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserLevelBean;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.DownloadManager;
import com.belrivex.dorvolio.common.util.JsonUtils;
import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.dorvolio.common.util.PermissionNames;
import com.belrivex.dorvolio.common.util.WindowHelper;
import com.belrivex.dorvolio.dorvolio.FinishBroadcastHelper;
import com.belrivex.dorvolio.dorvolio.MyService;
import com.belrivex.dorvolio.dorvolio.R;
import com.belrivex.dorvolio.dorvolio.dialog.RatingDialog;
import com.belrivex.dorvolio.dorvolio.dialog.SvipDialog;
import com.belrivex.dorvolio.dorvolio.dialog.UpdateDialog;
import com.belrivex.dorvolio.dorvolio.helper.AccountRefresher;
import com.belrivex.dorvolio.dorvolio.helper.AppConfigs;
import com.belrivex.dorvolio.dorvolio.helper.GoogleAdIdHelper;
import com.belrivex.dorvolio.dorvolio.helper.RongIMHelper;
import com.belrivex.dorvolio.dorvolio.helper.UserCheckHelper;
import com.belrivex.dorvolio.dorvolio.home.api.HomeRequests;
import com.belrivex.dorvolio.dorvolio.home.data.ClickListener;
import com.belrivex.dorvolio.dorvolio.home.data.PayUpiBean;
import com.belrivex.dorvolio.dorvolio.home.data.SvipConditionBean;
import com.belrivex.dorvolio.dorvolio.home.data.UserCheckBean;
import com.belrivex.dorvolio.dorvolio.home.data.DorvolioMemberAo;
import com.belrivex.dorvolio.dorvolio.home.data.DorvolioRoomBean;
import com.belrivex.dorvolio.dorvolio.mine.MineFragment;
import com.belrivex.dorvolio.dorvolio.mine.helper.FileOperation;
import com.belrivex.dorvolio.dorvolio.mine.helper.UserDownBean;
import com.belrivex.dorvolio.dorvolio.network.NetworkApi;
import com.belrivex.dorvolio.dorvolio.network.data.QueryLevelAo;
import com.belrivex.dorvolio.dorvolio.permission.PermissionRequest;
import com.belrivex.dorvolio.dorvolio.permission.XYPermissionProxyFragment;
import com.belrivex.dorvolio.dorvolio.purchase.data.ConfigBean;
import com.belrivex.dorvolio.dorvolio.purchase.data.TabBean;
import com.belrivex.dorvolio.dorvolio.start.NetWorkStateReceiver;
import com.belrivex.dorvolio.dorvolio.start.SocketManager;
import com.belrivex.dorvolio.dorvolio.utils.DateUtils;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tab containers are the click targets. onClick compares the clicked view against each one to
     * pick an index: preview 0, view page 1, message 2, mine 3, game 4.
     */
    private ViewGroup previewTabContainer;
    private ViewGroup viewPageTabContainer;
    private ViewGroup messageTabContainer;
    private ViewGroup mineTabContainer;
    private ViewGroup gameTabContainer;

    /**
     * Unread-count badge on the message tab; getEventBus hides it when an IMNUMCHANGE event
     * reports 0.
     */
    private TextView messageNumText;
    /**
     * Tab icons; resetTabIcons swaps each between its on and off drawable.
     */
    private ImageView tabMineIcon;
    private ImageView tabPreviewIcon;
    private ImageView tabViewPageIcon;
    private ImageView tabMessageIcon;
    private ImageView tabGameIcon;

    /**
     * Tab fragments are created the first time switchTab selects their index and are then kept, so
     * later switches hide and show the same instance.
     */
    private MyPreviewFragment previewFragment;
    private ViewPageFragment viewPageFragment;
    private GameListFragment gameListFragment;
    private MineFragment mineFragment;
    /**
     * Declared as a plain Fragment and filled with a MineMessageFragment on first selection of
     * index 2.
     */
    public Fragment messageFragment;

    /**
     * These fields are static, so their values are shared by every instance of the activity and
     * persist for the life of the process.
     */
    public static List<TabBean> tabList;
    public static int currentTabIndex = 0;
    public static boolean isShowing;
    public static boolean hasShownGuide;

    /**
     * Launch source read from the "from" extra, 0 when absent. The value 1001 makes initHomeTab
     * move to the message tab, and onResume can replace it from a newer intent.
     */
    private int from;
    /**
     * Kept so onDestroy can dismiss the dialog if it is still showing.
     */
    private PermissionDialog storagePermissionDialog;

    /**
     * Handler on the main looper that drives the UPI polling loop, so each tick's database query
     * and pay calls run on the UI thread.
     */
    Handler pollHandler = new Handler(Looper.getMainLooper());
    /**
     * Polling period in seconds, 20 by default. It is replaced by the "upi_time" config whenever
     * that parses as an int, both when polling starts and on every config fetch.
     */
    int upiIntervalSeconds = 20;

    /**
     * Created and registered in registerNetworkReceiver; onDestroy unregisters it when non-null.
     */
    private NetWorkStateReceiver networkReceiver;
    /**
     * Guards finishInit so its one-time setup runs once per instance, even though checkBlackUser
     * can be reached again through onActivityResult with request code 99.
     */
    private boolean isInitialized;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void afterInject() {

        // Registered first so that events posted during setup reach getEventBus and payFinish; the
        // matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        registerNetworkReceiver();

        from = getIntent().getIntExtra("from", 0);

        // The OSS client is initialised with a listener whose onEvent ignores every event.
        OssClient.init(getApplication(), new OssEventListener() {
            @Override
            public void onEvent(String s, HashMap<String, String> hashMap) {

            }
        });

        // FinishBroadcastHelper sends its login finish broadcast before the views are bound.
        FinishBroadcastHelper.sendFinishLoginBroadcast(this);
        tabMineIcon = findViewById(R.id.iv_tab_mine);
        tabGameIcon = findViewById(R.id.iv_tab_game);
        tabMessageIcon = findViewById(R.id.iv_tab_message);
        tabPreviewIcon = findViewById(R.id.iv_tab_square);
        tabViewPageIcon = findViewById(R.id.iv_tab_square2);
        previewTabContainer = findViewById(R.id.cl_tab_1);
        viewPageTabContainer = findViewById(R.id.cl_tab_2);
        messageTabContainer = findViewById(R.id.cl_tab_3);
        mineTabContainer = findViewById(R.id.cl_tab_4);
        gameTabContainer = findViewById(R.id.cl_tab_game);
        messageNumText = findViewById(R.id.tv_message_num);
        // Every tab container routes to onClick, which decides the tab by comparing the view with
        // each container.
        viewPageTabContainer.setOnClickListener(this);
        previewTabContainer.setOnClickListener(this);
        messageTabContainer.setOnClickListener(this);
        mineTabContainer.setOnClickListener(this);
        gameTabContainer.setOnClickListener(this);

        // Starts the gated setup chain: either the language screen or, once it has been opened
        // before, the user check that ends in finishInit.
        ensureLanguageSelected();

        // The 0 default means no time has been saved yet, so the first launch stores the current
        // time and later launches leave it unchanged.
        if (PrefUtils.getLong(AppContextHolder.getContext(), PreferenceKeys.appInstallTimeKey, 0) == 0) {
            PrefUtils.putLong(AppContextHolder.getContext(), PreferenceKeys.appInstallTimeKey, System.currentTimeMillis());
        }

        // The flag read here is used only in the log line below.
        boolean getWafaHttp = PrefUtils.getBoolean(AppContextHolder.getContext(), PreferenceKeys.getWafaRewardFromHttpKey, false);
        // Taps on the black bottom overlay show a toast. getEventBus toggles the overlay's
        // visibility on guideviewback_show events.
        findViewById(R.id.homeBottom_Black).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtils.show("Choose a girl you like");
            }
        });

        Logger.logWithTag("getWafaRewardFromHttp", "getWafaHttp " + getWafaHttp);

        // The video-on flag is cleared here and again on every resume.
        UserSessionState.isVideoOn = false;

        // Polling starts before the user check or the language screen completes, so it runs while
        // either is still pending.
        startPayUpiPolling();
    }

    /**
     * Schedules a self-reposting runnable. Each tick reads stored UPI result strings from the
     * database, parses each one as a PayUpiBean, passes its fields to the pay service callback,
     * calls addSignBuy and then posts itself again after upiIntervalSeconds.
     */
    private void startPayUpiPolling() {
        String upi_time = AppConfigs.getConfigValue("upi_time");

        // A missing or non-numeric "upi_time" throws inside parseInt; the empty catch leaves the
        // current interval as it was.
        try {
            upiIntervalSeconds = Integer.parseInt(upi_time);
        } catch (Exception e) {
        }

        pollHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<String> list = ServiceLocator.getService(DBService.class).queryPayUpiResultBean();
                // With an empty list the tick goes straight to addSignBuy.
                if (list.size() > 0) {
                    for (String bbb : list) {
                        PayUpiBean payUpiBean = JsonUtils.fromJson(bbb, PayUpiBean.class);
                        ServiceLocator.getService(IPayService.class).payUpiCallbackTransaction(payUpiBean.orderId, payUpiBean.response, payUpiBean.uipAppName, payUpiBean.uipAppPageName);
                    }
                }
                // Exceptions from addSignBuy are swallowed so that the repost below still runs and
                // the loop keeps going.
                try {
                    ServiceLocator.getService(IPayService.class).addSignBuy();
                } catch (Exception e) {
                }
                // The interval is read again on each repost, so a config change takes effect from
                // the next tick. For example, the default 20 gives 20 * 1000 = 20000 ms. onDestroy
                // ends the loop by clearing pollHandler.
                pollHandler.postDelayed(this, upiIntervalSeconds * 1000);
            }
        }, upiIntervalSeconds * 1000);
    }

    /**
     * The hadOpenMainActivityFirst flag decides the path. When it is set, the user check runs now;
     * otherwise LanguageSelectActivity opens with request code 99, and onActivityResult runs
     * checkBlackUser when it returns, whatever its result code.
     */
    private void ensureLanguageSelected() {
        boolean appLanguageCode = PrefUtils.getBoolean(AppContextHolder.getContext(), PreferenceKeys.hadOpenMainActivityFirstKey, false);
        if (appLanguageCode) {
            checkBlackUser();
        } else {
            Intent intent = new Intent(this, LanguageSelectActivity.class);
            startActivityForResult(intent, 99);
        }
    }

    /**
     * Sets UserSessionState.isMatchPaused and then calls finishInit. A stored isBackUser flag of
     * true, which is also the default when nothing is stored, triggers a server check; a stored
     * false skips the request and unpauses at once.
     */
    private void checkBlackUser() {
        boolean aBoolean = PrefUtils.getBoolean(AppContextHolder.getContext(), PreferenceKeys.isBackUserKey, true);
        // Pause is first taken from the cached flag, so it holds while the request is in flight.
        UserSessionState.isMatchPaused = aBoolean;
        if (aBoolean) {
            UserBaseAo userBaseAo = new UserBaseAo();
            UserInfoBean userInfoBean = UserStore.getRegister(AppContextHolder.getContext()).userInfo;
            userBaseAo.userId = userInfoBean.userId;
            userBaseAo.device = String.valueOf(PrefUtils.getString(AppContextHolder.getContext(), "device_id", ""));
            HomeRequests.checkUser(userBaseAo, new RetrofitCallback<UserCheckBean>() {
                @Override
                public void onSuccess(UserCheckBean checkBean) {
                    // Any successful response sets currentRoomId to "ok" before the body is
                    // examined.
                    UserSessionState.currentRoomId = "ok";
                    // A null body is treated as a black-listed user: matching stays paused and the
                    // flag is stored as true, so the next launch checks again.
                    if (checkBean == null) {
                        EventTracker.getInstance().logEvent("Dorvolio_IsBlackUser", null);
                        UserSessionState.isMatchPaused = true;
                        PrefUtils.putBoolean(AppContextHolder.getContext(), PreferenceKeys.isBackUserKey, true);
                    } else {
                        // The stored flag becomes the inverse of white. A white result therefore
                        // unpauses matching and makes later launches skip the request, while a
                        // non-white result keeps the check on.
                        UserSessionState.isMatchPaused = !checkBean.white;
                        PrefUtils.putBoolean(AppContextHolder.getContext(), PreferenceKeys.isBackUserKey, UserSessionState.isMatchPaused);

                        if (!UserSessionState.isMatchPaused) {
                            EventTracker.getInstance().logEvent("Dorvolio_NotIsBlackUser", null);
                        } else {
                            EventTracker.getInstance().logEvent("Dorvolio_IsBlackUser", null);
                        }
                    }
                    // Both branches end in finishInit, whose guard keeps a repeated call from
                    // running setup twice.
                    finishInit();
                }

                // On an error the user is unpaused but the stored flag is left at true, so the
                // next launch asks the server again.
                @Override
                public void onError(int code, String error) {
                    super.onError(code, error);
                    UserSessionState.isMatchPaused = false;
                    finishInit();
                }
            });
        } else {
            UserSessionState.isMatchPaused = false;
            finishInit();
        }
    }

    /**
     * One-time setup after the user check; it returns at once when isInitialized is already set,
     * and the flag is set only after every step has run.
     */
    private void finishInit() {
        if (isInitialized) {
            return;
        }
        // The socket is initialised and authenticated only for a logged-in user; marking
        // registration and connecting RongIM happen either way.
        if (UserStore.isLoggedIn(mContext)) {
            SocketManager.getInstance().initThenAuthSocket();
        }
        UserStore.markRegistered(this);
        RongIMHelper.connectRongIM();
        // If either permission is missing, the explanation dialog appears and its confirm button
        // runs storagePermissionTask. With both granted, the anchor file is written directly.
        if (!hasStoragePermission() || !hasLocationPermission()) {
            showStoragePermissionDialog();
        } else {
            createAnchorFile();
        }
        // getLocationInfo returns without work unless location permission is already held; the
        // permission-granted callback calls it again.
        getLocationInfo();
        fetchGoogleAdId();
        startAnchorServiceIfNeeded();
        // Takes a partial wake lock that stays held until onDestroy releases it.
        acquire();

        ServiceLocator.getService(IPayService.class).requestGetSkuItems(mContext);

        ServiceLocator.getService(IPayService.class).queryPayWay();
        ServiceLocator.getService(IPayService.class).queryConifig();

        // resetAnimationFlag runs before initHomeTab, so isChatConnected is false when initHomeTab
        // decides whether to start the preview animation.
        showDailyDialog();
        queryUserLevel();
        resetAnimationFlag();
        initHomeTab();
        isInitialized = true;
    }

    /**
     * Builds the tabs. It shows or hides the second tab, makes sure the preview fragment exists,
     * then selects tab 1 when the pay switch is on, or tab 0 with its animation otherwise. A
     * launch with from == 1001 then moves to index 2, overriding that choice. getEventBus calls
     * this again on a paySwitch event.
     */
    private void initHomeTab() {
        updateTabVisibility();
        // showPreviewTab commits the preview fragment synchronously. A later switchTab(0)
        // therefore finds it non-null and takes the hide-and-show branch instead of adding a
        // second copy.
        showPreviewTab();
        if (ServiceLocator.getService(IPayService.class).isPaySwitch()) {
            switchTab(1);
        } else {
            switchTab(0);
            if (!UserSessionState.isChatConnected && previewFragment != null) {
                previewFragment.startAnimationView();
            }
        }
        if (from == 1001) {
            switchTab(2);
        }
    }

    private void resetAnimationFlag() {
        UserSessionState.isChatConnected = false;
    }

    /**
     * Fetches the server grade, stores it in the cached registration and refreshes the account.
     * When the grade rose above the previously cached level, the SVIP check runs. Called from
     * finishInit and from every onResume.
     */
    private void queryUserLevel() {
        RegisterBean registerBean = UserStore.getRegister(AppContextHolder.getContext());
        QueryLevelAo ao = new QueryLevelAo();
        ao.userId = registerBean.userInfo.userId;
        NetworkApi.queryUserLevel(ao, new RetrofitCallback<UserLevelBean>() {
            @Override
            public void onSuccess(UserLevelBean levelBean) {
                // The old level is read before the overwrite below. For example, a cached 2 and a
                // server grade of 3 give 2 < 3, so showSvipDialogForLevel runs; an equal or lower
                // grade shows nothing.
                int localLevel = registerBean.userInfo.level;
                registerBean.userInfo.level = levelBean.grade;
                UserStore.saveRegister(AppContextHolder.getContext(), registerBean);

                AccountRefresher.refreshAccount(new AccountRefresher.RefreshCallback() {
                    @Override
                    public void onSuccess() {
                        // The RongIM sync waits 20000 ms after the account refresh succeeds. It
                        // uses the activity's main-looper handler, which onDestroy clears.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The registration is read again after the delay, so the session
                                // user info reflects whatever the account refresh stored.
                                RegisterBean registerBean = UserStore.getRegister(AppContextHolder.getContext());
                                UserSessionState.mUserInfoBean = registerBean.userInfo;
                                ServiceLocator.getService(IRongIMService.class).setSystemUserInfo();
                                // syncRongIMUserInfo also calls setSystemUserInfo, so each delayed
                                // sync calls it twice.
                                syncRongIMUserInfo();
                            }
                        }, 20000);


                    }
                });
                if (localLevel < levelBean.grade) {
                    showSvipDialogForLevel();
                }
            }
        });
    }

    /**
     * Shows the SVIP dialog after a level rise. It needs a non-empty "svipCondition" config, a VIP
     * user and a cached level at or above the configured level. Any parse or lookup failure is
     * swallowed and nothing is shown.
     */
    private void showSvipDialogForLevel() {
        String config = AppConfigs.getConfigValue("svipCondition");

        if (TextUtils.isEmpty(config)) {
            return;
        }

        if (!UserStore.isVip()) {
            return;
        }
        try {
            SvipConditionBean svipConditionBean = new Gson().fromJson(config, SvipConditionBean.class);
            RegisterBean register = UserStore.getRegister(this);
            if (register.userInfo.level >= svipConditionBean.level) {
                // The configured diamonds value goes into onlineStatusCode, and a showSVIPBanner
                // event is posted before the dialog is built, so subscribers are notified even if
                // building the dialog throws.
                UserSessionState.onlineStatusCode = svipConditionBean.diamonds;
                EventBusBaseData eventBusBaseData = new EventBusBaseData();
                eventBusBaseData.KEY = EventBusBaseData.showSVIPBanner;
                EventBus.getDefault().post(eventBusBaseData);
                new SvipDialog(this, svipConditionBean.diamonds + "").show();
            }
        } catch (Exception e) {
        }

    }

    /**
     * The second tab is visible when the pay switch is on, or when it is off but the user is VIP;
     * otherwise it is gone. switchTab applies the same gate to index 1, and payFinish reruns this
     * check after a successful payment.
     */
    private void updateTabVisibility() {
        if (ServiceLocator.getService(IPayService.class).isPaySwitch()) {
            viewPageTabContainer.setVisibility(View.VISIBLE);
        } else {
            viewPageTabContainer.setVisibility(View.GONE);
            if (UserStore.isVip()) {
                viewPageTabContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the guide overlay. Its own empty click listener consumes taps so they do not reach the
     * views beneath it, and "got it" hides the overlay before calling the caller's listener.
     */
    private void showGuideView(ClickListener clickListener) {
        findViewById(R.id.parent_guide).setVisibility(View.VISIBLE);
        findViewById(R.id.parent_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.tv_got_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.parent_guide).setVisibility(View.GONE);
                clickListener.onClick();
            }
        });
    }

    /**
     * Rating prompt, shown at most once per calendar day. It is skipped before the first-open flag
     * is set, once the hadClickGoGp flag is true, and when today's yyyy-MM-dd string equals the
     * stored last-shown date.
     */
    private void showDailyDialog() {
        boolean hadOpenMainActivityFirst = PrefUtils.getBoolean(AppContextHolder.getContext(), PreferenceKeys.hadOpenMainActivityFirstKey, false);
        if (!hadOpenMainActivityFirst) {
            return;
        }

        boolean hadClickGoGp = PrefUtils.getBoolean(AppContextHolder.getContext(), PreferenceKeys.hadClickGoGpKey, false);
        if (hadClickGoGp) {
            return;
        }

        Date dateSend = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String formatdate = sdf.format(dateSend);
        String hadOpenGoGpDataKey = PrefUtils.getString(AppContextHolder.getContext(), PreferenceKeys.hadOpenGoGpDataKey, "");
        // A stored date equal to today's formatted string returns early. Any other stored value,
        // including the empty default, lets the dialog show.
        if (formatdate.equals(hadOpenGoGpDataKey)) {
            return;
        }
        Logger.logWithTag("formatdata", "formatdate  " + formatdate);

        // The date is saved only after this check and the show, so a finishing or destroyed
        // activity does not use up the day.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        RatingDialog rateusDialog = new RatingDialog(this);
        rateusDialog.show();
        PrefUtils.putString(AppContextHolder.getContext(), PreferenceKeys.hadOpenGoGpDataKey, formatdate);

        rateusDialog.setCancelListener(new RatingDialog.CancelCallback() {
            @Override
            public void onClick() {
                rateusDialog.dismiss();
            }
        });

        // Confirm dismisses the dialog and opens this package's store listing, restricted to the
        // com.android.vending app. Any exception while starting it is swallowed.
        rateusDialog.setConfirmListener(new RatingDialog.ConfirmCallback() {

            @Override
            public void onClick() {
                rateusDialog.dismiss();
                try {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.setPackage("com.android.vending");
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goToMarket);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Null until acquire creates it; releaseWakeLock resets it to null, but only when the lock was
     * still held.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Creates and takes one partial wake lock, tagged with the class name and with no timeout.
     * While the field is non-null, further calls do nothing.
     */
    private void acquire() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getCanonicalName());
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }

    /**
     * Releases only a lock that is still held; called from onDestroy.
     */
    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Starts MyService when the user info reports isAnchor; a null userInfo skips it.
     */
    private void startAnchorServiceIfNeeded() {
        RegisterBean user = UserStore.getRegister(AppContextHolder.getContext());
        UserInfoBean userBean = user.userInfo;
        if (userBean != null && userBean.isAnchor()) {
            startService(new Intent(HomeActivity.this, MyService.class));
        }
    }

    /**
     * The ad-id lookup runs on a new background thread. The result is saved under "googleAdId",
     * and a failure only prints a stack trace.
     */
    private void fetchGoogleAdId() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String googleAdId = GoogleAdIdHelper.getGoogleAdId(AppContextHolder.getContext());
                    PrefUtils.putString(mContext, "googleAdId", googleAdId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * On the first call after install, the homeGuide flag (true by default) shows the overlay, and
     * the listener runs when "got it" is tapped. On later calls the listener runs at once. The
     * flag is cleared as soon as the overlay appears, so leaving before tapping still counts as
     * shown.
     */
    public void showGuideOnce(ClickListener clickListener) {
        boolean firstInstall = PrefUtils.getBoolean(AppContextHolder.getContext(), PreferenceKeys.homeGuideKey, true);
        if (firstInstall) {
            showGuideView(clickListener);
            PrefUtils.putBoolean(AppContextHolder.getContext(), PreferenceKeys.homeGuideKey, false);
        } else {
            clickListener.onClick();
        }
    }

    /**
     * Called on every resume. A non-empty list is cached as JSON under "AppConfig" and becomes
     * AppConfigs.configs, so later getConfigValue calls read it. Two values are copied into their
     * own prefs, the UPI interval is refreshed, and then the update and daily SVIP checks run. A
     * null or empty list changes nothing.
     */
    private void fetchAppConfig() {
        HomeRequests.loadConfigList(new RetrofitCallback<List<ConfigBean<String>>>() {
            @Override
            public void onSuccess(List<ConfigBean<String>> configBeans) {
                if (configBeans != null && configBeans.size() > 0) {
                    PrefUtils.putString(mContext, "AppConfig", new Gson().toJson(configBeans));
                    AppConfigs.configs = configBeans;

                    PrefUtils.putString(mContext, "first_login_success_config", AppConfigs.getConfigValue("z_robot_trigger"));
                    PrefUtils.putString(mContext, "send_branch_purchase", AppConfigs.getConfigValue("send_branch_purchase"));

                    String upi_time = AppConfigs.getConfigValue("upi_time");
                    try {
                        upiIntervalSeconds = Integer.parseInt(upi_time);
                    } catch (Exception e) {

                    }

                    // A single try covers both checks, so an exception in checkUpdateVersion also
                    // skips showSvipDialogDaily.
                    try {
                        checkUpdateVersion();
                        showSvipDialogDaily();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Daily SVIP prompt for a VIP user whose level is at or above the configured level, for
     * svipCondition.days days counted from the first time this check passes. That first date is
     * recorded once in yyyy/MM/dd form, and the showSvipDialogEveryDay date limits the dialog to
     * one per day.
     */
    private void showSvipDialogDaily() {
        String config = AppConfigs.getConfigValue("svipCondition");

        if (TextUtils.isEmpty(config)) {
            return;
        }

        if (!UserStore.isVip()) {
            return;
        }
        try {
            SvipConditionBean svipConditionBean = new Gson().fromJson(config, SvipConditionBean.class);
            RegisterBean register = UserStore.getRegister(this);
            if (register.userInfo.level >= svipConditionBean.level) {
                // The diamonds value and the banner event are set on every qualifying call,
                // including days on which the dialog itself is skipped or the day window has
                // passed.
                UserSessionState.onlineStatusCode = svipConditionBean.diamonds;
                EventBusBaseData eventBusBaseData = new EventBusBaseData();
                eventBusBaseData.KEY = EventBusBaseData.showSVIPBanner;
                EventBus.getDefault().post(eventBusBaseData);
                String firstInstall = PrefUtils.getString(AppContextHolder.getContext(), PreferenceKeys.firstShowSvipDialogDateKey, "");
                if (TextUtils.isEmpty(firstInstall)) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                    Date date = new Date(System.currentTimeMillis());
                    firstInstall = format.format(date);
                    PrefUtils.putString(AppContextHolder.getContext(), PreferenceKeys.firstShowSvipDialogDateKey, firstInstall);
                }
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                // The value from DateUtils.daysSince is cast to int and compared with days. If it
                // returns 2 and days is 3, then 2 < 3 lets the dialog show; a value of 3 or more
                // skips it.
                int bbb = (int) DateUtils.daysSince(format.parse(firstInstall));
                if (bbb < svipConditionBean.days) {
                    String lastShowSvipDialogDateKey = PrefUtils.getString(AppContextHolder.getContext(), PreferenceKeys.showSvipDialogEveryDayKey, "");
                    SimpleDateFormat format2 = new SimpleDateFormat("yyyy/MM/dd");
                    Date date = new Date(System.currentTimeMillis());
                    String formatdate = format2.format(date);
                    if (TextUtils.equals(formatdate, lastShowSvipDialogDateKey)) {
                        return;
                    }
                    new SvipDialog(this, svipConditionBean.diamonds + "").show();
                    PrefUtils.putString(AppContextHolder.getContext(), PreferenceKeys.showSvipDialogEveryDayKey, formatdate);
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * The "updateVersion" config is read as two integers joined by an underscore: the version
     * first, then the force flag. Any other shape, or a non-numeric part, returns silently.
     * Example: "57_1" against a local version code of 56 shows a forced update dialog, while
     * "56_0" shows nothing because 56 <= 56.
     */
    private void checkUpdateVersion() {
        String updateVersion = AppConfigs.getConfigValue("updateVersion");
        if (TextUtils.isEmpty(updateVersion)) {
            return;
        }
        String[] split = updateVersion.split("_");
        if (split != null && split.length == 2) {
            int version = 0;
            int isForce = 0;
            try {
                version = Integer.parseInt(split[0]);
                isForce = Integer.parseInt(split[1]);
            } catch (Exception e) {
                return;
            }
            int localVersionCode = WindowHelper.getVersionCode(AppContextHolder.getContext());
            if (version <= localVersionCode) {
                return;
            }
            try {
                // Only a force value of exactly 1 makes the dialog forced; any other integer
                // passes false.
                boolean isForceUpdate = isForce == 1;
                final UpdateDialog updateDialog = new UpdateDialog(this, isForceUpdate);
                updateDialog.show();
                // Skip only dismisses the dialog. Update opens the store listing and leaves the
                // dialog open, and any exception while starting the store is swallowed.
                updateDialog.setSkipListener(new UpdateDialog.SkipListener() {
                    @Override
                    public void onClick() {
                        updateDialog.dismiss();
                    }
                });

                updateDialog.setUpdateListener(new UpdateDialog.UpdateListener() {

                    @Override
                    public void onClick() {
                        try {
                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            goToMarket.setPackage("com.android.vending");
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(goToMarket);
                        } catch (Exception e) {
                        }
                    }
                });
            } catch (Exception e) {

            }
        }
    }

    /**
     * Each resume refetches config and, once the first open is recorded, runs UserCheckHelper's
     * check and consumes any pending intent. It then asks for a link-state refresh when an online
     * state exists, re-queries the user level and clears the video flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        fetchAppConfig();

        if (PrefUtils.getBoolean(AppContextHolder.getContext(), PreferenceKeys.hadOpenMainActivityFirstKey, false)) {

            // This is UserCheckHelper's check, separate from the local checkBlackUser that leads
            // to finishInit.
            UserCheckHelper.checkBlackUser();

            // pendingIntent is cleared once read, so only the first resume after a new intent
            // reads its "from" extra, and 1001 switches to the message tab.
            if (pendingIntent != null) {
                from = pendingIntent.getIntExtra("from", 0);
                pendingIntent = null;
                if (from == 1001) {
                    switchTab(2);
                }
            }
        }

        // A non-null onlineState triggers a requestLinkRefreshState event for subscribers.
        if (UserSessionState.onlineState != null) {
            EventBusBaseData eventBusBaseData = new EventBusBaseData();
            eventBusBaseData.KEY = EventBusBaseData.requestLinkRefreshState;
            EventBus.getDefault().post(eventBusBaseData);
        }
        queryUserLevel();
        UserSessionState.isVideoOn = false;
    }

    /**
     * Set by onNewIntent and consumed and cleared by the next onResume that passes the first-open
     * check.
     */
    private Intent pendingIntent;

    @Override
    protected void onNewIntent(Intent intent) {
        pendingIntent = intent;
        super.onNewIntent(intent);
    }

    /**
     * Requests a location through LocationHelper only when location permission is held; that check
     * is what the MissingPermission suppression relies on.
     */
    @SuppressLint("MissingPermission")
    private void getLocationInfo() {
        if (!hasLocationPermission()) {
            return;
        }
        LocationHelper locationHelper = new LocationHelper();
        locationHelper.requestLocation(mContext);
    }

    /**
     * Returns without a dialog when there is no context or the activity is finishing. Confirm
     * dismisses the dialog and starts the permission request; the dismiss listener is empty, so
     * dismissing without confirming requests nothing.
     */
    private void showStoragePermissionDialog() {
        if (mContext == null || (mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
            return;
        }
        storagePermissionDialog = new PermissionDialog(this);
        storagePermissionDialog.setConfirmListener(new PermissionDialog.ConfirmListener() {
            @Override
            public void onClick() {
                storagePermissionDialog.dismiss();
                storagePermissionTask();
            }
        });
        storagePermissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        storagePermissionDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Adds a proxy fragment that requests the storage permission group with code 123 and commits
     * it immediately, even after state has been saved. On grant it fetches the location, writes
     * the anchor file and, when CAMERA is among the granted permissions, posts a CameraPermission
     * event. Denial does nothing.
     */
    @AfterPermissionGranted(123)
    private void storagePermissionTask() {
        PermissionRequest request = new PermissionRequest(PermissionNames.storagePermission, 123, "FillUserInfo", 1002);
        XYPermissionProxyFragment permissionProxyFragment = XYPermissionProxyFragment.newInstance(request, new XYPermissionProxyFragment.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int i, @NonNull List<String> perms) {
                getLocationInfo();
                createAnchorFile();
                Logger.logWithTag("CameraPermission", "send EventBuse permission");
                // The loop breaks at the first CAMERA match, so at most one CameraPermission event
                // is posted per grant.
                for (int j = 0; j < perms.size(); j++) {
                    Logger.logWithTag("CameraPermission", "perms  " + perms.get(j));
                    if (Manifest.permission.CAMERA.equals(perms.get(j))) {
                        Logger.logWithTag("CameraPermission", "send EventBuse permission");
                        EventBusBaseData eventBusBaseData = new EventBusBaseData();
                        eventBusBaseData.KEY = EventBusBaseData.CameraPermission;
                        EventBus.getDefault().post(eventBusBaseData);
                        break;
                    }
                }
            }

            @Override
            public void onPermissionsDenied(int i, @NonNull List<String> list) {

            }
        });
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, permissionProxyFragment).commitNowAllowingStateLoss();
    }

    /**
     * Writes the current user's device id, nickname, id and app id as JSON to a fixed file path,
     * and returns early if that file already exists. A failure while creating the file is logged
     * and the write is still attempted; a failure while writing is logged and ignored.
     */
    private void createAnchorFile() {
        File file = new File("/sdcard/myanchor.txt");
        if (file.exists()) {
            return;
        }
        try {
            FileOperation.createFile(file);
        } catch (Exception e) {
            Logger.logWithTag("AnchorDialog", "exception  " + e.getMessage());
            e.printStackTrace();
        }
        UserDownBean userDownBean = new UserDownBean();
        RegisterBean register = UserStore.getRegister(AppContextHolder.getContext());
        UserInfoBean userBean = register.userInfo;
        userDownBean.device = String.valueOf(PrefUtils.getString(AppContextHolder.getContext(), "device_id", ""));
        userDownBean.relatedName = userBean.nickname;
        userDownBean.relatedUserId = userBean.id + "";
        userDownBean.relatedAppId = userBean.appId + "";
        userDownBean.relatedId = userBean.id + "";
        try {
            FileOperation.writeTxtFile(new Gson().toJson(userDownBean), file);
        } catch (Exception e) {
            Logger.logWithTag("AnchorDialog", "exception  " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Both checks use EasyPermissions.hasPermissions, which is true only when every permission in
     * the named group is granted.
     */
    private boolean hasStoragePermission() {
        return EasyPermissions.hasPermissions(this, PermissionNames.storagePermission);
    }

    private boolean hasLocationPermission() {
        return EasyPermissions.hasPermissions(this, PermissionNames.locationPermission);
    }

    /**
     * Each container maps to one index through switchTab. The preview tab restarts its animation
     * when no chat is connected, and the message tab also posts RongIMListRefresh. Message, mine
     * and game log page-view events: message logs before switching, mine and game after.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(previewTabContainer)) {
            switchTab(0);
            if (!UserSessionState.isChatConnected && previewFragment != null) {
                previewFragment.startAnimationView();
            }
        }
        if (v.equals(viewPageTabContainer)) {
            switchTab(1);
        }
        if (v.equals(messageTabContainer)) {
            EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_messagepage_view", null);
            switchTab(2);
            EventBusBaseData eventBusBaseData = new EventBusBaseData();
            eventBusBaseData.KEY = EventBusBaseData.RongIMListRefresh;
            EventBus.getDefault().post(eventBusBaseData);
        }
        if (v.equals(mineTabContainer)) {
            switchTab(3);
            EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_minepage_view", null);
        }
        if (v.equals(gameTabContainer)) {
            switchTab(4);
            EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_gamepage_view", null);
        }
    }

    private void test() {
        ServiceLocator.getService(IArgoraService.class).startLiveFromRobot(AppContextHolder.getContext(), "12603661", "http://video.media-one.example/videos/n20200820/1597897521670.mp4", "http://image.media-two.example/images/n20200319/1584588760476.jpg", false, "695", "180219931210152964302650374091386", "2");
    }

    /**
     * Sets the system user info and, the first time per install, sends the system message. The
     * message999 flag defaults to true and is cleared after that send.
     */
    private void syncRongIMUserInfo() {
        ServiceLocator.getService(IRongIMService.class).setSystemUserInfo();
        boolean aBoolean = PrefUtils.getBoolean(AppContextHolder.getContext(), PreferenceKeys.message999Key, true);
        if (aBoolean) {
            ServiceLocator.getService(IRongIMService.class).sendSystemMessage();
            PrefUtils.putBoolean(AppContextHolder.getContext(), PreferenceKeys.message999Key, false);
        }

    }

    /**
     * Loads the best match and, when no downloaded image path is stored yet, downloads its imgUrl
     * and saves the local path under "webp_url_onDownloadSuccess". Failures and progress are
     * ignored, so a later call tries the download again.
     */
    private void preLoad() {
        DorvolioMemberAo ao = new DorvolioMemberAo();
        RegisterBean register = UserStore.getRegister(mContext);
        ao.userId = register.userInfo.userId;
        HomeRequests.loadBestMatchAngle(ao, new RetrofitCallback<DorvolioRoomBean>() {
            @Override
            public void onSuccess(DorvolioRoomBean dorvolioRoomBean) {
                String webp_url_onDownloadSuccess = PrefUtils.getString(mContext, "webp_url_onDownloadSuccess", "");
                if (TextUtils.isEmpty(webp_url_onDownloadSuccess)) {
                    DownloadManager.getInstance().download(mContext, dorvolioRoomBean.imgUrl, new DownloadManager.DownloadCallback() {
                        @Override
                        public void onDownloadSuccess(String downloadFilePath) {
                            PrefUtils.putString(mContext, "webp_url_onDownloadSuccess", downloadFilePath);
                        }

                        @Override
                        public void onDownloadFailed(String error) {

                        }

                        @Override
                        public void onDownloadProgress(int progress) {

                        }
                    });
                }

            }
        });
    }

    /**
     * Selects one of five tabs in the shared fragment_container. It records the index, resets the
     * icons, then hides the other fragments and shows the target, creating the target on first
     * use. An unknown index still resets the icons and commits an empty transaction. Commits allow
     * state loss, so a switch after state has been saved is not rejected.
     */
    public void switchTab(int position) {
        // The index is written before the destroyed check, so it is recorded even when the switch
        // is abandoned.
        UserSessionState.selectedCardIndex = position;
        if (isDestroyed() || isFinishing()) {
            return;
        }
        resetTabIcons(position);
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        switch (position) {
            case 0:
                // The first creation of the preview fragment adds it and commits at once,
                // returning without hiding any other fragment.
                if (previewFragment == null) {
                    previewFragment = new MyPreviewFragment();
                    transaction.add(R.id.fragment_container, previewFragment);
                    transaction.show(previewFragment);
                    transaction.commitAllowingStateLoss();
                    return;
                } else {
                    hideOtherFragments(transaction, previewFragment);
                    transaction.show(previewFragment);
                }
                break;
            case 1:
                boolean vip = UserStore.isVip();
                // Index 1 is refused unless the user is VIP or the pay switch is on, the same rule
                // updateTabVisibility uses; the icons were already reset above.
                if (!vip && !ServiceLocator.getService(IPayService.class).isPaySwitch()) {
                    return;
                }
                if (viewPageFragment == null) {
                    viewPageFragment = new ViewPageFragment();
                    hideOtherFragments(transaction, viewPageFragment);
                    transaction.add(R.id.fragment_container, viewPageFragment);
                } else {
                    hideOtherFragments(transaction, viewPageFragment);
                    transaction.show(viewPageFragment);
                }
                break;
            case 2:
                if (messageFragment == null) {
                    messageFragment = new MineMessageFragment();
                    hideOtherFragments(transaction, messageFragment);
                    transaction.add(R.id.fragment_container, messageFragment);
                } else {
                    hideOtherFragments(transaction, messageFragment);
                    transaction.show(messageFragment);
                }
                break;
            case 3:
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    hideOtherFragments(transaction, mineFragment);
                    transaction.add(R.id.fragment_container, mineFragment);
                } else {
                    hideOtherFragments(transaction, mineFragment);
                    transaction.show(mineFragment);
                }
                // setChoice runs on every selection of index 3, including the first one, while the
                // add is still pending in the uncommitted transaction.
                mineFragment.setChoice();
                break;
            case 4:
                if (gameListFragment == null) {
                    gameListFragment = new GameListFragment();
                    hideOtherFragments(transaction, gameListFragment);
                    transaction.add(R.id.fragment_container, gameListFragment);
                } else {
                    hideOtherFragments(transaction, gameListFragment);
                    transaction.show(gameListFragment);
                }
                break;


        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Creates the preview fragment with a synchronous commit so that it is attached before
     * startAnimationView runs, then lights the preview icon.
     */
    private void showPreviewTab() {
        Logger.logWithTag("HomeActivity", "showGuideTalking  上");
        if (previewFragment == null) {
            previewFragment = new MyPreviewFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, previewFragment);
            transaction.show(previewFragment);
            transaction.commitNowAllowingStateLoss();
            if (previewFragment != null) {
                previewFragment.startAnimationView();
            }
        } else {
            hideOtherFragments(fragmentManager.beginTransaction(), previewFragment);
            fragmentManager.beginTransaction().show(previewFragment);
        }
        tabPreviewIcon.setImageResource(R.drawable.live_home_tab_0_on);
    }

    /**
     * Only fragments that exist, differ from the target and are added are passed to
     * transaction.hide.
     */
    private void hideOtherFragments(FragmentTransaction transaction, Fragment fragment) {
        // The isAdded check keeps transaction.hide from receiving a fragment that is not attached
        // to the manager.
        if (previewFragment != null && previewFragment != fragment && previewFragment.isAdded()) {
            transaction.hide(previewFragment);
        }
        if (viewPageFragment != null && viewPageFragment != fragment && viewPageFragment.isAdded()) {
            transaction.hide(viewPageFragment);
        }
        if (messageFragment != null && messageFragment != fragment && messageFragment.isAdded()) {
            transaction.hide(messageFragment);
        }
        if (mineFragment != null && mineFragment != fragment && mineFragment.isAdded()) {
            transaction.hide(mineFragment);
        }
        if (gameListFragment != null && gameListFragment != fragment && gameListFragment.isAdded()) {
            transaction.hide(gameListFragment);
        }
    }

    /**
     * Sets all five icons to their off drawables, then sets the one for the given position to on;
     * an unknown position leaves all of them off. The null checks allow calls before the views are
     * bound.
     */
    private void resetTabIcons(int position) {
        if (tabMineIcon != null) {
            tabMineIcon.setImageResource(R.drawable.live_home_tab_mine_off);
        }
        if (tabPreviewIcon != null) {
            tabPreviewIcon.setImageResource(R.drawable.live_home_tab_0_off);
        }
        if (tabViewPageIcon != null) {
            tabViewPageIcon.setImageResource(R.drawable.live_home_tab_viewpage_off);
        }
        if (tabMessageIcon != null) {
            tabMessageIcon.setImageResource(R.drawable.live_home_tab_message_off);
        }
        if (tabGameIcon != null) {
            tabGameIcon.setImageResource(R.drawable.live_home_tab_game_off);
        }

        switch (position) {
            case 0:
                if (tabPreviewIcon != null) {
                    tabPreviewIcon.setImageResource(R.drawable.live_home_tab_0_on);
                }
                break;
            case 1:
                if (tabViewPageIcon != null) {
                    tabViewPageIcon.setImageResource(R.drawable.live_home_tab_viewpage_on);
                }
                break;
            case 2:
                if (tabMessageIcon != null) {
                    tabMessageIcon.setImageResource(R.drawable.live_home_tab_message_on);
                }
                break;
            case 3:
                if (tabMineIcon != null) {
                    tabMineIcon.setImageResource(R.drawable.live_home_tab_mine_on);
                }
                break;
            case 4:
                if (tabGameIcon != null) {
                    tabGameIcon.setImageResource(R.drawable.live_home_tab_game_on);
                }
                break;
        }
    }

    /**
     * Captured by a field initialiser when the activity object is constructed; switchTab and
     * showPreviewTab build their transactions from it.
     */
    FragmentManager fragmentManager = getSupportFragmentManager();

    /**
     * Main-looper handler for the delayed RongIM sync; onDestroy clears its pending callbacks.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Registers NetWorkStateReceiver for CONNECTIVITY_ACTION broadcasts at runtime; onDestroy
     * unregisters it.
     */
    private void registerNetworkReceiver() {
        networkReceiver = new NetWorkStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    /**
     * Dismisses the permission dialog before calling super. It then stops both handlers' pending
     * work, unregisters from the bus and the receiver, removes the unread-count observer and
     * releases the wake lock.
     */
    @Override
    protected void onDestroy() {
        if (storagePermissionDialog != null) {
            storagePermissionDialog.dismiss();
        }
        super.onDestroy();
        pollHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        ServiceLocator.getService(IRongIMService.class).removeUnReadMessageCountChangedObserver();

        releaseWakeLock();
    }


    /**
     * Instead of the default back handling, the launcher is brought to the front. If that cannot
     * be started, the activity finishes instead.
     */
    @Override
    public void onBackPressed() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Dispatches on KEY. The branches that jump to a tab in response to another screen first call
     * finishOtherActivities, which leaves this activity on top.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventBusBaseData eventBusBaseData) {
        if (eventBusBaseData.KEY.equals(EventBusBaseData.IMNUMCHANGE)) {
            // The "num" entry must be an integer string, or parseInt throws. 0 hides the badge;
            // any other value is shown as text and makes the badge visible.
            int i = Integer.parseInt(eventBusBaseData.map.get("num"));
            if (i == 0) {
                messageNumText.setVisibility(View.GONE);
            } else {
                messageNumText.setText(String.valueOf(i));
                messageNumText.setVisibility(View.VISIBLE);
            }
        }

        else if (TextUtils.equals(eventBusBaseData.KEY, EventBusBaseData.goRecommend)) {
            AppActivityManager.getInstance().finishOtherActivities(this);
            switchTab(1);
        }

        else if (TextUtils.equals(eventBusBaseData.KEY, EventBusBaseData.goMatchStab)) {
            switchTab(0);
            if (!UserSessionState.isChatConnected && previewFragment != null) {
                previewFragment.startAnimationView();
            }
        }
        else if (TextUtils.equals(eventBusBaseData.KEY, EventBusBaseData.CloseAllUnHomeActivity)) {
            AppActivityManager.getInstance().finishOtherActivities(this);
        }

        else if (eventBusBaseData.KEY.equals(EventBusBaseData.goFriendList)) {
            AppActivityManager.getInstance().finishOtherActivities(this);
            switchTab(1);
            // switchTab(1) returns early for a non-VIP user with the pay switch off, which can
            // leave the fragment null on first use, hence the check.
            if (viewPageFragment != null) {
                viewPageFragment.setCurrent2();
            }
        }
        else if (eventBusBaseData.KEY.equals(EventBusBaseData.paySwitch)) {
            // Rebuilds the tabs when the pay switch changes; initHomeTab also applies the from ==
            // 1001 rule again.
            initHomeTab();
        }
        else if (eventBusBaseData.KEY.equals(EventBusBaseData.goIMList)) {
            AppActivityManager.getInstance().finishOtherActivities(this);
            switchTab(2);
            EventBusBaseData eventBusBaseData2 = new EventBusBaseData();
            eventBusBaseData2.KEY = EventBusBaseData.RongIMListRefresh;
            EventBus.getDefault().post(eventBusBaseData2);
            Logger.logWithTag("HomeActivity", "" + "EventBusBaseData.goIMList");
        }

        else if (TextUtils.equals(eventBusBaseData.KEY, EventBusBaseData.goMineFragmentWithGuide)) {
            switchTab(3);
            // new Handler() uses the current thread's looper, which is the main thread because the
            // subscriber uses ThreadMode.MAIN. The 200 ms delay follows the tab switch before
            // jumpToMineFragmentWithGuide is posted.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBusBaseData eventBusBaseData = new EventBusBaseData();
                    eventBusBaseData.KEY = EventBusBaseData.jumpToMineFragmentWithGuide;
                    EventBus.getDefault().post(eventBusBaseData);
                }
            }, 200);
        }

        else if (TextUtils.equals(eventBusBaseData.KEY, EventBusBaseData.guideviewback_show)) {
            String isShow = eventBusBaseData.map.get("state");

            // Only the exact string "VISIBLE" shows the overlay; any other or missing state hides
            // it.
            if (TextUtils.equals(isShow, "VISIBLE")) {
                findViewById(R.id.homeBottom_Black).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.homeBottom_Black).setVisibility(View.GONE);
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payFinish(PayStatus payStatus) {
        // A successful PayStatus re-evaluates the second tab, whose visibility depends on isVip
        // and the pay switch.
        if (payStatus.success) {
            updateTabVisibility();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 with result 101 opens the diamond dialog for a VIP user and the VIP dialog
        // otherwise. Request 99 comes from the language screen and resumes the user check whatever
        // the result code.
        if (requestCode == 100 && resultCode == 101) {
            if (UserStore.isVip()) {
                ServiceLocator.getService(DorvolioService.class).getDiamondDialog(this, null).show();
            } else {
                ServiceLocator.getService(DorvolioService.class).getVipDialog(this, 0, null).show();
            }
        } else if (requestCode == 99) {
            checkBlackUser();
        }
    }

    private void onHomePaused() {
    }


}
