/*
 * Hosts a conversation list from the IM service together with a promotional banner carousel.
 * afterInject sizes a status-bar spacer and the banner, adds the conversation-list fragment once
 * into fragmentLayout, then calls requestBanner. requestBanner loads the banners and installs a
 * click handler that routes by banner type to a web view, an external ACTION_VIEW intent, or a
 * GameWebPage dialog built by showGreedy. initDiscountTime keeps a timer text refreshed once per
 * second through a main-looper Handler, and onDestroy clears that handler's pending callbacks.
 */
package com.belrivex.dorvolio.dorvolio.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dynamicload.framework.context.AppContextHolder;
import com.quvideo.base.utils.VersionUtils;
import com.quvideo.vivashow.library.commonutils.DimenUtils;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.pay.IPayService;
import com.belrivex.service.rongim.IRongIMService;
import com.belrivex.dorvolio.common.base.BaseFragment;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.user.AppConfig;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.StatusBarUtils;
import com.belrivex.dorvolio.common.util.TimeFormatter;
import com.belrivex.dorvolio.dorvolio.ActivityLauncher;
import com.belrivex.dorvolio.dorvolio.GameWebPage;
import com.telritix.metu.R;
import com.belrivex.dorvolio.dorvolio.home.api.HomeRequests;
import com.belrivex.dorvolio.dorvolio.home.data.DorvolioBannerAo;
import com.belrivex.dorvolio.dorvolio.home.data.DorvolioBannerInfo;
import com.belrivex.dorvolio.dorvolio.widget.banner.LoopViewPager;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import java.util.List;
import java.util.Locale;

public class MineMessageFragment extends BaseFragment {
    private LoopViewPager mBannerView;
    private LinearLayout dotLayout;
    /**
     * Bound to the main looper so that posted runnables may touch views.
     */
    Handler timehandler = new Handler(Looper.getMainLooper());
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_minemessage;
    }

    public ImageView iv_buy_svip;

    public TextView tv_time;
    @Override
    protected void afterInject(View root) {
        super.afterInject(root);
        mBannerView = root.findViewById(R.id.lvp_banner);
        // The spacer takes the status bar's height, so the content below starts under the bar.
        int statusBarHeight= StatusBarUtils.getStatusBarHeight(getActivity());
        root.findViewById(R.id.statusBarHeight).setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,statusBarHeight
        ));
        ConstraintLayout.LayoutParams lp= (ConstraintLayout.LayoutParams) mBannerView.getLayoutParams();
        // Banner width is the screen width minus 32dp of side margins, and the height keeps a
        // 328:95 ratio. For example, 1080px at 3x density gives 1080-96=984, and 984*95/328=285px
        // using integer division.
        int w=com.quvideo.vivashow.library.commonutils.ScreenUtils.getScreenWidth(getContext())- DimenUtils.dp2px(getContext(),16+16);
        lp.height=w*95/328;
        mBannerView.setLayoutParams(lp);


        dotLayout = root.findViewById(R.id.ll_pager_dot_layout);
        int padding = DimenUtils.dp2px(getContext(), 5);
        dotLayout.setPadding(padding, 0, padding, 0);
        Fragment fragment =
                ServiceLocator.getService(IRongIMService.class).getConversationListFragment();
        FragmentTransaction transaction =
                getChildFragmentManager().beginTransaction();
        // The fragment is added only when fragmentLayout holds none, so after a state restore a
        // second list is not stacked. commitAllowingStateLoss lets the commit run even after the
        // state has been saved.
        if (getChildFragmentManager().findFragmentById(R.id.fragmentLayout) == null) {
            transaction.add(R.id.fragmentLayout, fragment);
        }
        transaction.commitAllowingStateLoss();
        requestBanner();
    }

    /**
     * Start time in milliseconds of the current one-hour window, persisted under
     * baoVipStartTimeKey.
     */
    public long aLong;
    private void initDiscountTime() {
        // A stored value of 0 means the time was never stored, so now is saved. A start more than
        // an hour old also restarts at now. For example, a start 61 minutes ago gives 3660000 >
        // 3600000, so it resets and the elapsed time is 0.
        aLong= PrefUtils.getLong(AppContextHolder.getContext(), PreferenceKeys.baoVipStartTimeKey,0L);
        if (aLong==0){
            aLong=System.currentTimeMillis();
            PrefUtils.putLong(AppContextHolder.getContext(), PreferenceKeys.baoVipStartTimeKey,System.currentTimeMillis());
        }
        if (System.currentTimeMillis()-aLong>60*60*1000L){
            aLong=System.currentTimeMillis();
            PrefUtils.putLong(AppContextHolder.getContext(), PreferenceKeys.baoVipStartTimeKey,System.currentTimeMillis());
        }

        if (System.currentTimeMillis()-aLong>60*60*1000L){
            tv_time.setVisibility(View.GONE);
        }else {
            tv_time.setVisibility(View.VISIBLE);
            String formatDate = TimeFormatter.formatDuration(aLong, System.currentTimeMillis());
            tv_time.setText(formatDate);
            // Each second this updates the text with formatDuration(aLong, now), restarting the
            // window after an hour. It reposts itself only while UserStore.isVip() is false; once
            // the user is VIP it hides the timer and buy icon and stops.
            timehandler.postDelayed(new Runnable() {
                @Override
                public  void run() {
                    if (System.currentTimeMillis()-aLong>60*60*1000L){
                        aLong=System.currentTimeMillis();
                        PrefUtils.putLong(AppContextHolder.getContext(), PreferenceKeys.baoVipStartTimeKey,System.currentTimeMillis());
                    }
                    String formatDate = TimeFormatter.formatDuration(aLong, System.currentTimeMillis());
                    tv_time.setText(formatDate);
                    if (!UserStore.isVip()) {
                        timehandler.postDelayed(this, 1000);
                    }else {
                        tv_time.setVisibility(View.GONE);
                        iv_buy_svip.setVisibility(View.GONE);
                    }
                }
            },1000);
        }
    }


    private void requestBanner() {
        // The request carries the user id, the stored device id (empty when none is stored), the
        // app version, lang "ar", modelCode 1 and appType 2.
        String deviceId = String.valueOf(PrefUtils.getString(getContext(), PreferenceKeys.deviceIdKey, ""));
        DorvolioBannerAo ao = new DorvolioBannerAo();
        ao.userId = UserStore.getRegister(AppContextHolder.getContext()).userInfo.userId;
        ao.lang = "ar";
        ao.modelCode = 1;
        ao.device = deviceId;
        ao.version = VersionUtils.getAppVersion(mContext);
        ao.appType = 2;
        HomeRequests.loadBannerList(ao, new RetrofitCallback<List<DorvolioBannerInfo>>() {
            @Override
            public void onSuccess(List<DorvolioBannerInfo> dorvolioBannerInfos) {
                // The callback can arrive after the host activity is gone, so it returns early
                // rather than touching that activity's views.
                if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
                    return;
                }
                if (dorvolioBannerInfos != null && dorvolioBannerInfos.size() > 0) {
                    if (dorvolioBannerInfos.size() > 0) {
                        // Banners are set whenever the list is non-empty, but the banner and dots
                        // are made visible only when the pay service's isPaySwitch() is true;
                        // otherwise their visibility is left as it was.
                        mBannerView.setBanners(dorvolioBannerInfos, true, dorvolioBannerInfos.size() > 0);
                        if (dorvolioBannerInfos.size() > 0 &&
                                ServiceLocator.getService(IPayService.class).isPaySwitch()) {
                            //已经设置过banner
                            mBannerView.setVisibility(View.VISIBLE);
                            dotLayout.setVisibility(View.VISIBLE);
                            mBannerView.setDots(R.drawable.haya_banner_dot_focus,
                                    R.drawable.haya_banner_dot, dotLayout);
                        }
                    }
                } else {
                    // A null or empty list hides both the banner and its dot indicator.
                    mBannerView.setVisibility(View.GONE);
                    dotLayout.setVisibility(View.GONE);
                }
            }
            @Override
            public void onError(int errorCode, String message) {
                super.onError(errorCode, message);
                //网络请求banner失败
                mBannerView.setVisibility(View.GONE);
                dotLayout.setVisibility(View.GONE);
            }
        });


        // Installed right after the request is sent, whatever its outcome. Type 100 and unlisted
        // types open the normal web view, 101 goes to rateNow with any exception swallowed, and
        // 102 goes to showGreedy.
        mBannerView.setClickListener(new LoopViewPager.BannerClickListener() {
            @Override
            public void onBannerClick(DorvolioBannerInfo bannerInfo) {
                if (bannerInfo.type == 100) {
                    ActivityLauncher.startNormalWebview(getContext(), bannerInfo.url, "");
                } else if (bannerInfo.type == 101) {
                    try {
                        rateNow(bannerInfo.url);
                    } catch (Exception e) {

                    }
                } else if (bannerInfo.type == 102) {
                    showGreedy(bannerInfo.url);
                } else {
                    ActivityLauncher.startNormalWebview(getContext(), bannerInfo.url, "");
                }
            }
        });

    }

    /**
     * Opens the url through the application context, which needs FLAG_ACTIVITY_NEW_TASK. If no app
     * resolves the intent, nothing happens.
     */
    public static void rateNow(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        if (intent.resolveActivity(AppContextHolder.getContext().getPackageManager()) != null) {
            AppContextHolder.getContext().startActivity(intent);
        }
    }

    GameWebPage gameWebPage;
    private void showGreedy(String url) {
        Locale current;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            current =  AppContextHolder.getContext().getResources().getConfiguration().getLocales().get(0);
        } else {
            current =  AppContextHolder.getContext().getResources().getConfiguration().locale;
        }
        // An empty url opens nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Parameters are joined with "&" when the url already has a query and with "?" otherwise;
        // for example, a url without "?" gains
        // "?appId=...&userId=...&roomId=0&token=...&version=10010&lang=...".
        String split = "?";
        if (url.contains("?")) {
            split = "&";
        }
        url = url + (split + "appId=") + AppConfig.getAppId() + "&userId=" + UserStore.getRegister(AppContextHolder.getContext()).userInfo.userId + "&roomId=" + "0" + "&token=" + UserStore.getRegister(AppContextHolder.getContext()).token + "&version=" + 10010 + "&lang=" + current.getLanguage();

        FragmentManager supportFragmentManager =
                getActivity().getSupportFragmentManager();
        // Reuses a dialog already registered under the "gameWebPage" tag. A reused instance keeps
        // the url it was built with, so the url built here is applied only to a new instance.
        gameWebPage = (GameWebPage) supportFragmentManager.findFragmentByTag("gameWebPage");
        if (gameWebPage == null) {
            gameWebPage = new GameWebPage(url);
        }
        // Any exception from show, such as one thrown after the activity state is saved, is
        // swallowed, so a failed display does not crash.
        try {
            gameWebPage.show(supportFragmentManager, "gameWebPage");
        } catch (Exception e) {

        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing every pending runnable stops the timer loop, so it no longer updates this
        // fragment's views after destroy.
        timehandler.removeCallbacksAndMessages(null);
    }
}
