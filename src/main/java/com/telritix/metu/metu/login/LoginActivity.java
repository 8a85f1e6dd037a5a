/*
 * A login screen that offers two third-party sign-ins, a phone-number flow and a quick login, then
 * trades the access token for a user with the backend. The sign-in and quick-login paths go into
 * loginWithToken, which builds a signed UserAo and calls EditApi.login; on success it saves the
 * user, sends tracking events and hands off to the navigation and start-up helpers. The loading
 * dialog is hidden on each failure callback, on completion, on pause and on destroy. The phone
 * path registers a broadcast receiver so that a later screen can close this one.
 */
package com.telritix.metu.metu.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.AppLog;
import com.dynamicload.framework.context.ContextHolder;
import com.quvideo.auth.api.callback.AuthListener;
import com.quvideo.auth.core.AuthServiceImpl;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.quvideo.vivashow.library.commonutils.NetworkUtils;
import com.quvideo.vivashow.library.commonutils.SharedPrefUtils;
import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.quvideo.xiaoying.common.MD5;
import com.telritix.metu.common.analytics.EventTracker;
import com.telritix.metu.common.base.BaseActivity;
import com.telritix.metu.common.user.RegisterBean;
import com.telritix.metu.common.user.UserManager;
import com.telritix.metu.metu.DialogHelper;
import com.telritix.metu.metu.MineNavigator;
import com.telritix.metu.metu.R;
import com.telritix.metu.metu.helper.PostLoginHelper;
import com.telritix.metu.metu.helper.PostLoginTracker;
import com.telritix.metu.metu.mine.data.EditApi;
import com.telritix.metu.metu.mine.data.UserAo;
import com.telritix.metu.metu.start.StartManager;
import com.telritix.metu.metu.widget.LoadingDialog;
import com.telritix.service.locator.ServiceLocator;
import com.telritix.service.app.IAppInfoService;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import io.branch.referral.util.BranchEvent;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageView googleButton;
    private ImageView facebookButton;
    private ImageView phoneButton;
    private TextView userAgreementView;
    private TextView privacyView;
    private TextView quickLoginView;

    /**
     * The auth type of the last authLogin call, read by getAccountType; only authLogin sets it, so
     * it stays 0 until a third-party sign-in is tried.
     */
    private int loginType;
    /**
     * Receiver for the close-login broadcast; it is non-null only between being registered and
     * being unregistered.
     */
    private BroadcastReceiver finishReceiver;

    /**
     * Binds the six clickable views to onClick and records a page-visit event with an empty
     * parameter map.
     */
    @Override
    protected void initViews() {

        googleButton = findViewById(R.id.iv_login_google);
        facebookButton = findViewById(R.id.iv_login_facebook);
        phoneButton = findViewById(R.id.iv_login_phone);
        userAgreementView = findViewById(R.id.tv_user_agree);
        privacyView = findViewById(R.id.tv_privacy);
        quickLoginView = findViewById(R.id.tv_quick_login);

        googleButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);
        userAgreementView.setOnClickListener(this);
        privacyView.setOnClickListener(this);
        quickLoginView.setOnClickListener(this);
        Map<String, String> conditionParam = new HashMap<>();
        EventTracker.getInstance().onKVEvent(this, "MetU_loginpage_visit", conditionParam);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void onClick(View v) {
        // A tap that ClickUtils flags as coming too fast after the last one is dropped, so a
        // double tap cannot start two logins.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v.equals(googleButton)) {
            trackClick(googleButton);
            // Type 25 later maps to account type 4; the dialog is shown after auth has started and
            // is hidden by the cancel or error callbacks.
            authLogin(25);
            LoadingDialog.getInstance(mContext).show();
        } else if (v.equals(facebookButton)) {
            trackClick(facebookButton);
            authLogin(28);
            LoadingDialog.getInstance(mContext).show();
        } else if (v.equals(phoneButton)) {
            trackClick(phoneButton);
            Intent intent = new Intent(this, PhoneNumberActivity.class);
            startActivity(intent);
            // Registered after the phone screen starts so that its finish broadcast can close this
            // screen; any earlier receiver is dropped first, so repeated taps leave only one.
            registerFinishReceiver();
        } else if (v.equals(userAgreementView)) {
            MineNavigator.openWebPage(this, ServiceLocator.getService(IAppInfoService.class).getUserAgreementUrl(),getString(R.string.str_user_agreement));
        } else if (v.equals(privacyView)) {
            MineNavigator.openWebPage(this, ServiceLocator.getService(IAppInfoService.class).getPrivacyPolicyUrl(), getString(R.string.str_privacy_policy));

        } else if (v.equals(quickLoginView)) {
            // Quick login has no auth step, so the network check happens here, before the dialog
            // is shown.
            if (!NetworkUtils.isNetworkConnected(mContext)) {
                ToastUtils.show(R.string.str_network_error);
                return;
            }
            LoadingDialog.getInstance(mContext).show();
            trackClick(quickLoginView);
            Bundle bundle = new Bundle();
            // Quick login has no provider token, so this fixed string goes in as the access token;
            // with loginType still 0, getAccountType returns 7.
            bundle.putString("accesstoken", "quick login");
            loginWithToken(bundle);
        }
    }

    /**
     * Stores the type before auth starts so that getAccountType sees it when the token comes back;
     * success forwards the provider bundle, and cancel and error show the same failure toast.
     */
    private void authLogin(int type) {
        loginType = type;
        new AuthServiceImpl().auth(loginType, this, new AuthListener() {
            @Override
            public void onSuccess(int i, Bundle bundle) {
                loginWithToken(bundle);
            }

            @Override
            public void onCancel(int i) {
                Toast.makeText(mContext, R.string.str_login_failed, Toast.LENGTH_SHORT).show();
                LoadingDialog.getInstance(mContext).hide();
            }

            @Override
            public void onError(int i, int i1, String s) {
                Toast.makeText(mContext, R.string.str_login_failed, Toast.LENGTH_SHORT).show();
                LoadingDialog.getInstance(mContext).hide();
            }
        });
    }

    /**
     * Builds the request from a bundle holding the "accesstoken" key. The sign is the upper-cased
     * MD5 of the app id followed by the app secret.
     */
    private void loginWithToken(Bundle bundle) {
        IAppInfoService appInfoService = ServiceLocator.getService(IAppInfoService.class);
        String accessToken = bundle.getString("accesstoken");
        UserAo userAo = new UserAo();
        userAo.sign = MD5.md5(appInfoService.getAppId() + appInfoService.getAppSecret()).toUpperCase();
        userAo.accountType = getAccountType();
        userAo.accessToken = accessToken;
        // Reads the stored device id, with an empty default, and writes the same value back under
        // that key through the global context.
        userAo.device = String.valueOf(SharedPrefUtils.getValue(getApplicationContext(), "device_id", ""));
        SharedPrefUtils.putString(ContextHolder.getContext(), "device_id", userAo.device);

        EditApi.login(userAo, new RetrofitCallback<RegisterBean>() {
            @Override
            public void onSuccess(RegisterBean data) {
                LoadingDialog.getInstance(mContext).hide();
                if (data != null) {
                    UserManager.saveUser(mContext, data);
                    trackLoginSuccess(data);
                    MineNavigator.handleLoginSuccess(LoginActivity.this, data);
                    StartManager.getInstance().onLoginSuccess();
                    PostLoginHelper.onLoginSuccess();
                    // Stores the time of this successful login, in milliseconds, under its own
                    // preference key.
                    SharedPrefUtils.putLong(mContext, "first_login_success_timsamp", System.currentTimeMillis());
                    AppLog.setUserUniqueID(String.valueOf(data.userInfo.id));
                    PostLoginTracker.onLoginSuccess();
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                Toast.makeText(mContext, R.string.str_login_failed, Toast.LENGTH_SHORT).show();
                LoadingDialog.getInstance(mContext).hide();

                reportLoginFailure(code, msg);
            }

            @Override
            public void onException(Throwable t) {
                super.onException(t);
                ToastUtils.show(R.string.str_network_error);
                LoadingDialog.getInstance(mContext).hide();
                reportLoginFailure(0, t.getMessage());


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
                LoadingDialog.getInstance(mContext).hide();
                super.onFinish();
            }
        });
    }

    private void trackCustomEvent(){
        BranchEvent customEvent = new BranchEvent("Some_Custom_Event")
                .addCustomDataProperty("Custom_Event_Property_Key11", "Custom_Event_Property_val11")
                .addCustomDataProperty("Custom_Event_Property_Key22", "Custom_Event_Property_val22");
        customEvent.logEvent(this);
    }

    /**
     * Sends a failure event with the stored device id and a reason made of the code, an underscore
     * and the message.
     */
    private void reportLoginFailure(int code, String msg) {
        Map<String, String> conditionParam = new HashMap<>();
        conditionParam.put("device", String.valueOf(SharedPrefUtils.getValue(mContext, "device_id", "")));
        conditionParam.put("reason", code + "_" + msg);
        EventTracker.getInstance().onKVEvent(mContext, "MetU_login_login_failure", conditionParam);
    }

    /**
     * Hides the dialog whenever the screen pauses, for example when another activity opens on top
     * of it.
     */
    @Override
    protected void onPause() {
        LoadingDialog.getInstance(mContext).hide();
        super.onPause();
    }

    /**
     * Maps the auth type to the backend account type: 28 gives 1, 25 gives 4, and any other value,
     * such as the starting 0 in quick login, gives 7.
     */
    private int getAccountType() {
        if (loginType == 28) {
            return 1;
        } else if (loginType == 25) {
            return 4;

        }
        return 7;
    }

    /**
     * Unregisters a receiver that is still pending, so the broadcast cannot reach a destroyed
     * activity; resetting it to null prevents a second unregister.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoadingDialog.getInstance(mContext).hide();
        if (finishReceiver != null) {
            DialogHelper.unregisterReceiver(this, finishReceiver);
            finishReceiver = null;
        }
    }

    /**
     * Replaces any existing receiver with a new one, so at most one is registered at a time.
     */
    private void registerFinishReceiver() {
        if (finishReceiver != null) {
            DialogHelper.unregisterReceiver(this, finishReceiver);
            finishReceiver = null;
        }
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("intent.action.finish.login.activity".equals(intent.getAction())) {
                    if (finishReceiver != null) {
                        DialogHelper.unregisterReceiver(LoginActivity.this, finishReceiver);
                        finishReceiver = null;
                    }
                    if (!isFinishing()) {
                        finish();
                    }
                }
            }
        };
        DialogHelper.registerFinishLoginReceiver(this, finishReceiver);
    }

    /**
     * Picks the event name by view; any view outside the four listed leaves the name empty, but
     * onClick calls this only for those four.
     */
    private void trackClick(View view) {
        String event = "";
        if (view.equals(googleButton)) {
            event = "MetU_login_login_google_click";
        } else if (view.equals(facebookButton)) {
            event = "MetU_login_login_facebook_click";
        } else if (view.equals(phoneButton)) {
            event = "MetU_login_login_phone_click";
        } else if (view.equals(quickLoginView)) {
            event = "MetU_login_quicklogin_click";
        }
        Map<String, String> conditionParam = new HashMap<>();
        EventTracker.getInstance().onKVEvent(this, event, conditionParam);
    }

    /**
     * Skips tracking when data or its user info is null. An isRegister of 0 marks a first login,
     * giving "first" and then a registration event with method "device"; any other value gives
     * "active".
     */
    private void trackLoginSuccess(RegisterBean data) {
        if (data == null || data.userInfo == null) {
            return;
        }
        Map<String, String> conditionParam = new HashMap<>();
        conditionParam.put("behavior", data.userInfo.isRegister == 0 ? "first" : "active");
        conditionParam.put("source", data.userInfo.source);
        conditionParam.put("device", String.valueOf(SharedPrefUtils.getValue(mContext, "device_id", "")));
        EventTracker.getInstance().onKVEvent(this, "MetU_login_login_success", conditionParam);
        if (data.userInfo.isRegister == 0) {
            reportRegistration("device");
        }
    }

    /**
     * Logs the complete-registration event with the given method as its only parameter.
     */
    public void reportRegistration(String params){
        Map<String, String> conditionParam = new HashMap<>();
        conditionParam.put("fb_registration_method", params);
        EventTracker.getInstance().onKVEvent(mContext, "fb_mobile_complete_registration", conditionParam);
    }

    private void trackLoginSuccessEvent(RegisterBean data) {
        Map<String, String> conditionParam = new HashMap<>();
        conditionParam.put("behavior", data.userInfo.isRegister == 0 ? "first" : "active");
        conditionParam.put("source", data.userInfo.source);
        conditionParam.put("device", String.valueOf(SharedPrefUtils.getValue(mContext, "device_id", "")));
        EventTracker.getInstance().onKVEvent(this, "MetU_login_login_success", conditionParam);
    }
}
