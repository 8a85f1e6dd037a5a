/*
 * Runs the sign-in screen. Each login button leads to doLogin, either through an auth channel or
 * with a fixed quick-login token, and doLogin signs and posts a UserAo to the server. A successful
 * reply is stored, reported to analytics and used to start the socket and messaging connections.
 * handleAccountDetail then fetches balance and status before opening the home screen. The shared
 * loginType field carries the channel from authenticate or the quick-login branch to
 * getAccountType, so it must be set before doLogin runs. A LoadingDialog from getInstance is shown
 * when a login starts and hidden on failure paths, on pause and on destroy, while a finish
 * broadcast receiver closes the screen.
 */
package com.belrivex.dorvolio.dorvolio.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dynamicload.framework.util.ContextHolder;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGACallback;
import com.quvideo.auth.api.callback.AuthCallback;
import com.quvideo.auth.core.AuthServiceImpl;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.quvideo.vivashow.library.commonutils.DeviceUtils;
import com.quvideo.vivashow.library.commonutils.NetworkUtils;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.quvideo.xiaoying.common.MD5;
import com.belrivex.service.app.IAppInfoService;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.base.BaseActivity;
import com.belrivex.dorvolio.common.svga.SvgaLoader;
import com.belrivex.dorvolio.common.user.AccountAo;
import com.belrivex.dorvolio.common.user.AccountDetail;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.dorvolio.common.widget.LoadingDialog;
import com.belrivex.dorvolio.dorvolio.ActivityLauncher;
import com.belrivex.dorvolio.dorvolio.FinishBroadcastHelper;
import com.belrivex.dorvolio.dorvolio.R;
import com.belrivex.dorvolio.dorvolio.helper.GoogleAdIdHelper;
import com.belrivex.dorvolio.dorvolio.helper.LoginEventHelper;
import com.belrivex.dorvolio.dorvolio.helper.RongIMHelper;
import com.belrivex.dorvolio.dorvolio.mine.data.MineApi;
import com.belrivex.dorvolio.dorvolio.mine.data.UserAo;
import com.belrivex.dorvolio.dorvolio.purchase.data.AccountApi;
import com.belrivex.dorvolio.dorvolio.start.SocketManager;
import com.vidstatus.mobile.common.service.RetrofitCallback;
import com.vivavideo.mobile.xyuserbehavior.UserBehaviorManager;

import io.branch.referral.util.BranchEvent;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageView googleLoginView;

    private ImageView facebookLoginView;

    private ImageView phoneLoginView;

    private TextView userAgreementView;

    private TextView privacyView;

    private TextView quickLoginView;

    /**
     * Channel code of the last authenticate call, read by getAccountType. It is 0 for quick
     * login, and 0 maps to account type 7.
     */
    private int loginType;

    private ImageView topBgView;

    /**
     * Plays the top animation; the static topBgView image is revealed in its place once the
     * animation finishes.
     */
    private SVGAImageView topBgSvga;

    /**
     * Receiver for the finish broadcast. It is kept so it can be unregistered before a
     * replacement, on receipt and in onDestroy, and it is nulled each time so none of those paths
     * unregisters it twice.
     */
    private BroadcastReceiver finishReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * Binds the views and routes every tap to onClick, then starts the top animation, logs the
     * page visit and registers the finish receiver.
     */
    @Override
    protected void afterInject() {
        topBgView = (ImageView) findViewById(R.id.iv_bg_top);
        googleLoginView = (ImageView) findViewById(R.id.iv_login_google);
        facebookLoginView = (ImageView) findViewById(R.id.iv_login_facebook);
        phoneLoginView = (ImageView) findViewById(R.id.iv_login_phone);
        userAgreementView = (TextView) findViewById(R.id.tv_user_agree);
        privacyView = (TextView) findViewById(R.id.tv_privacy);
        quickLoginView = (TextView) findViewById(R.id.tv_quick_login);
        topBgSvga = (SVGAImageView) findViewById(R.id.svga_bg_top);
        googleLoginView.setOnClickListener(this);
        facebookLoginView.setOnClickListener(this);
        phoneLoginView.setOnClickListener(this);
        userAgreementView.setOnClickListener(this);
        privacyView.setOnClickListener(this);
        quickLoginView.setOnClickListener(this);

        // Only onFinished does anything here: it makes the static top image visible. The other animation
        // callbacks are left empty.
        SvgaLoader.loadSvgaWithCallback(this, "login_bg_top.svga", topBgSvga, new SVGACallback() {
            @Override
            public void onPause() {
            }

            @Override
            public void onFinished() {
                topBgView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onRepeat() {
            }


            @Override
            public void onStep(int i, double v) {
            }
        });

        // The visit event carries no extra properties, so it gets an empty map.
        EventTracker.getTracker().onKVEvent(this, "Dorvolio_loginpage_visit", new HashMap<String, String>());
        // Home sends the finish broadcast whichever way the login went, so this screen closes then.
        registerFinishReceiver();
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils judges too fast are dropped before any branch runs.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v.equals(googleLoginView)) {
            trackLoginClick(googleLoginView);
            // authenticate stores channel 25 in loginType, and getAccountType later turns it into
            // account type 4. The dialog stays up until a callback or onPause hides it.
            authenticate(25);
            LoadingDialog.getInstance(mContext).show();
        } else if (v.equals(facebookLoginView)) {
            trackLoginClick(facebookLoginView);
            // Channel 28 becomes account type 1 in getAccountType.
            authenticate(28);
            LoadingDialog.getInstance(mContext).show();
        } else if (v.equals(phoneLoginView)) {
            trackLoginClick(phoneLoginView);
            // Phone login goes on in the phone-number screen; the finish receiver closes this
            // screen when the finish broadcast arrives once home opens.
            startActivity(new Intent(this, com.telritix.metu.metu.login.PhoneNumberActivity.class));
            // Registering again first unregisters the receiver made in afterInject, so only one
            // stays registered.
            registerFinishReceiver();
        } else if (v.equals(userAgreementView)) {
            // The agreement and privacy URLs come from IAppInfoService, and the page titles come
            // from string resources.
            ActivityLauncher.startNormalWebview(this, ServiceLocator.getService(IAppInfoService.class).getUrlProtocol(), getString(R.string.str_user_agreement));
        } else if (v.equals(privacyView)) {
            ActivityLauncher.startNormalWebview(this, ServiceLocator.getService(IAppInfoService.class).getUrlPrivacy(), getString(R.string.str_privacy_policy));
        } else if (v.equals(quickLoginView)) {
            // Without a network the quick login stops here, before the loading dialog is shown, so
            // there is nothing to hide.
            if (!NetworkUtils.isNetworkConnected(mContext)) {
                ToastUtils.show(R.string.str_network_error);
                return;
            }
            LoadingDialog.getInstance(mContext).show();
            trackLoginClick(quickLoginView);
            Bundle info = new Bundle();
            // This literal string is sent as the token; loginType 0 maps to the quick-login
            // account type even after an earlier Google or Facebook attempt.
            loginType = 0;
            info.putString("accesstoken", "quick login");
            doLogin(info);
        }
    }

    /**
     * Maps the tapped view to its click event name; a view that matches none would be logged under
     * an empty name.
     */
    private void trackLoginClick(View v) {
        String key = "";
        if (v.equals(googleLoginView)) {
            key = "Dorvolio_login_login_google_click";
        } else if (v.equals(facebookLoginView)) {
            key = "Dorvolio_login_login_facebook_click";
        } else if (v.equals(phoneLoginView)) {
            key = "Dorvolio_login_login_phone_click";
        } else if (v.equals(quickLoginView)) {
            key = "Dorvolio_login_quicklogin_click";
        }
        EventTracker.getTracker().onKVEvent(this, key, new HashMap<String, String>());
    }

    /**
     * Stores the channel before calling auth so getAccountType sees it once the token arrives.
     * Success forwards the returned bundle to doLogin, which reads its "accesstoken" entry. Both
     * failure callbacks show the same toast and hide the dialog.
     */
    private void authenticate(int loginType) {
        this.loginType = loginType;
        new AuthServiceImpl().auth(this.loginType, this, new AuthCallback() {
            @Override
            public void onSuccess(int type, Bundle info) {
                doLogin(info);
            }

            @Override
            public void onFailure(int i) {
                Toast.makeText(mContext, R.string.str_login_failed, Toast.LENGTH_SHORT).show();
                LoadingDialog.getInstance(mContext).hide();
            }

            @Override
            public void onError(int i, int i2, String s) {
                Toast.makeText(mContext, R.string.str_login_failed, Toast.LENGTH_SHORT).show();
                LoadingDialog.getInstance(mContext).hide();
            }
        });
    }

    private void doLogin(Bundle info) {
        // When LoginManager reports a third app id, only a Dorvolio_Login_HadThreeApp event with
        // the network operator and that id is logged, and no login request is sent.
        if (!TextUtils.isEmpty(LoginManager.getInstance().getThreeAppId())) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("NetType", LoginManager.getInstance().getNetworkOperator());
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(LoginManager.getInstance().getThreeAppId());
            if (!TextUtils.isEmpty(stringBuffer.toString())) {
                map.put("threeApp", stringBuffer.toString());
            }
            EventTracker.getTracker().onKVEvent(ContextHolder.getContext(), "Dorvolio_Login_HadThreeApp", map);
            return;
        }

        IAppInfoService appInfoService = ServiceLocator.getService(IAppInfoService.class);
        String accessToken = info.getString("accesstoken");
        UserAo ao = new UserAo();
        // The sign is the MD5 of the app id followed by the app secret, upper-cased. The device id
        // falls back to an empty string when none is saved.
        ao.sign = MD5.md5(appInfoService.getAppId() + appInfoService.getAppSecret()).toUpperCase();
        ao.accountType = getAccountType();
        ao.accessToken = accessToken;
        ao.device = String.valueOf(PrefUtils.getString(getApplicationContext(), "device_id", ""));


        MineApi.login(ao, new RetrofitCallback<RegisterBean>() {
            @Override
            public void onSuccess(RegisterBean registerBean) {
                // A null reply ends here, with nothing saved and no navigation.
                if (registerBean == null) return;
                // The register is saved here and saved again in handleAccountDetail after the
                // balance and status are merged in.
                UserStore.saveRegister(mContext, registerBean);

                reportLoginSuccess(registerBean);
                handleAccountDetail(registerBean);
                // The socket and messaging connections start right after the register is saved,
                // before the account request answers.
                SocketManager.getInstance().initThenAuthSocket();
                RongIMHelper.connectRongIM();

                PrefUtils.putLong(mContext, "first_login_success_timsamp", System.currentTimeMillis());

                // The numeric id, not userId, is the behavior-tracking key.
                UserBehaviorManager.get().setUserUniqueID(mContext, String.valueOf(registerBean.userInfo.id));
                LoginEventHelper.reportLoginEvent();
            }

            @Override
            public void onError(int result, String message) {
                // Server errors are reported with their own code, while the two paths below use
                // code 0 to mark a local failure.
                super.onError(result, message);
                Toast.makeText(mContext, R.string.str_login_failed, Toast.LENGTH_SHORT).show();
                LoadingDialog.getInstance(mContext).hide();
                reportLoginFailure(result, message);
            }

            @Override
            public void onException(Throwable e) {
                super.onException(e);
                ToastUtils.show(R.string.str_network_error);
                LoadingDialog.getInstance(mContext).hide();
                reportLoginFailure(0, e.getMessage());
            }

            @Override
            public void onNoNetWork() {
                super.onNoNetWork();
                ToastUtils.show(R.string.str_network_error);
                LoadingDialog.getInstance(mContext).hide();
                reportLoginFailure(0, "Network error");
            }

            @Override
            public void onFinish() {
                // onFinish hides the dialog too, before the base callback's own handling.
                LoadingDialog.getInstance(mContext).hide();
                super.onFinish();
            }
        });
    }

    // Loads the account balance and status; the home screen opens even if that request fails.
    private void handleAccountDetail(final RegisterBean registerBean) {
        // The request is keyed by userInfo.userId, unlike the numeric id used for behavior
        // tracking.
        AccountAo ao = new AccountAo();
        ao.userId = registerBean.userInfo.userId;
        AccountApi.loadAccountDetail(ao, new RetrofitCallback<AccountDetail>() {
            @Override
            public void onSuccess(AccountDetail accountDetail) {
                LoadingDialog.getInstance(mContext).hide();
                // A null detail leaves the user on this screen; home opens only when a detail
                // arrives or one of the failure callbacks runs.
                if (accountDetail == null) return;
                // gold, vipStatus and payStatus are copied into the register before it is saved
                // again, so the stored register and the home screen both carry the fresh values.
                registerBean.userInfo.gold = accountDetail.gold;
                registerBean.userInfo.vipStatus = accountDetail.vipStatus;
                registerBean.userInfo.payStatus = accountDetail.payStatus;
                UserStore.saveRegister(ContextHolder.getContext(), registerBean);
                UserStore.saveAccountDetail(mContext, accountDetail);

                ActivityLauncher.startHomeByLogin(LoginActivity.this, registerBean);
            }

            @Override
            public void onError(int result, String message) {
                super.onError(result, message);
                LoadingDialog.getInstance(mContext).hide();
                ActivityLauncher.startHomeByLogin(LoginActivity.this, registerBean);
            }

            @Override
            public void onNoNetWork() {
                super.onNoNetWork();
                LoadingDialog.getInstance(mContext).hide();
                ActivityLauncher.startHomeByLogin(LoginActivity.this, registerBean);
            }

            @Override
            public void onException(Throwable e) {
                super.onException(e);
                LoadingDialog.getInstance(mContext).hide();
                ActivityLauncher.startHomeByLogin(LoginActivity.this, registerBean);
            }
        });
    }

    /**
     * Logs a Branch custom event with two fixed properties. Then, on a new thread, it reads the
     * advertising id, Android id and IP address and logs the ad id and IP under the Branch tag;
     * any exception there is only printed.
     */
    private void initBranch() {
        BranchEvent be = new BranchEvent("Some_Custom_Event")
                .addCustomDataProperty("Custom_Event_Property_Key11", "Custom_Event_Property_val11")
                .addCustomDataProperty("Custom_Event_Property_Key22", "Custom_Event_Property_val22");
        be.logEvent(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String adId = GoogleAdIdHelper.getGoogleAdId(ContextHolder.getContext());
                    String androidId = DeviceUtils.getAndroidId(mContext);
                    String ip = DeviceUtils.getIpAddress(mContext);
                    Logger.logWithTag("Branch", "Branch aaid " + adId + "  ip  " + ip);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * The reason joins the code and the message with an underscore: code 0 with "Network error"
     * becomes "0_Network error", and code 500 with "busy" becomes "500_busy".
     */
    private void reportLoginFailure(int code, String message) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("device", String.valueOf(PrefUtils.getString(mContext, "device_id", "")));
        map.put("reason", code + "_" + message);
        EventTracker.getTracker().onKVEvent(mContext, "Dorvolio_login_login_failure", map);
    }

    /**
     * isRegister 0 marks a new account, so behavior is "first"; otherwise it is "active". Only new
     * accounts also trigger the registration event, always with method "device" whatever channel
     * was used.
     */
    private void reportLoginSuccess(RegisterBean registerBean) {
        if (registerBean == null || registerBean.userInfo == null) return;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("behavior", registerBean.userInfo.isRegister == 0 ? "first" : "active");
        map.put("source", registerBean.userInfo.source);
        map.put("device", String.valueOf(PrefUtils.getString(mContext, "device_id", "")));
        EventTracker.getTracker().onKVEvent(this, "Dorvolio_login_login_success", map);

        if (registerBean.userInfo.isRegister == 0) {
            reportFbRegistration("device");
        }
    }

    /**
     * Logs the complete-registration event with the given method name as its only property.
     */
    public void reportFbRegistration(String reportType) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("fb_registration_method", reportType);
        EventTracker.getTracker().onKVEvent(mContext, "fb_mobile_complete_registration", map);
    }

    /**
     * Logs the same success event as reportLoginSuccess, but without its null checks or the
     * registration event.
     */
    private void trackLoginSuccess(RegisterBean registerBean) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("behavior", registerBean.userInfo.isRegister == 0 ? "first" : "active");
        map.put("source", registerBean.userInfo.source);
        map.put("device", String.valueOf(PrefUtils.getString(mContext, "device_id", "")));
        EventTracker.getTracker().onKVEvent(this, "Dorvolio_login_login_success", map);
    }

    @Override
    protected void onPause() {
        // Hiding on pause closes the dialog whenever the auth flow or another screen takes the
        // foreground.
        LoadingDialog.getInstance(mContext).hide();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered and cleared here unless onReceive already did so.
        LoadingDialog.getInstance(mContext).hide();
        if (finishReceiver != null) {
            FinishBroadcastHelper.unregisterFinishReceiver(LoginActivity.this, finishReceiver);
            finishReceiver = null;
        }
    }

    // Maps the auth channel (28 facebook, 25 google, otherwise quick login) to the server's account type.
    private int getAccountType() {
        int accountType;
        if (loginType == 28) {
            accountType = 1;
        } else if (loginType == 25) {
            accountType = 4;
        } else {
            accountType = 7;
        }
        return accountType;
    }

    /**
     * Replaces any earlier receiver, so at most one receiver from this screen is registered at a
     * time.
     */
    private void registerFinishReceiver() {
        if (finishReceiver != null) {
            FinishBroadcastHelper.unregisterFinishReceiver(this, finishReceiver);
            finishReceiver = null;
        }
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the login finish action counts. The receiver unregisters itself and clears
                // the field first, so onDestroy does not unregister it again, and then it finishes
                // the screen unless it is already finishing.
                if ("intent.action.finish.login.activity".equals(intent.getAction())) {
                    if (finishReceiver != null) {
                        FinishBroadcastHelper.unregisterFinishReceiver(LoginActivity.this, finishReceiver);
                        finishReceiver = null;
                    }
                    if (!isFinishing()) {
                        finish();
                    }
                }
            }
        };
        FinishBroadcastHelper.registerFinishLoginReceiver(this, finishReceiver);
    }
}
