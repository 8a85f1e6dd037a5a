/*
 * A phone-number entry screen that also offers the same two third-party sign-ins as the main login
 * screen. The next button is enabled only for inputs of 5 to 19 characters; tapping it waits 1.5
 * seconds, opens VerifyActivity with the country code and number, and registers a receiver so that
 * step can close this screen. A country code is chosen through PhoneNumberListActivity for a
 * result. Third-party sign-in runs through authLogin and loginWithToken to MineApi.login; on
 * success it stores the user, opens home, sets up the socket and finishes.
 */
package com.telritix.metu.metu.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.quvideo.auth.api.callback.AuthListener;
import com.quvideo.auth.core.AuthServiceImpl;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.quvideo.vivashow.library.commonutils.SharedPrefUtils;
import com.quvideo.xiaoying.common.MD5;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.base.BaseActivity;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.dorvolio.FinishBroadcastHelper;
import com.belrivex.dorvolio.dorvolio.ActivityLauncher;
import com.telritix.metu.metu.R;
import com.belrivex.dorvolio.dorvolio.mine.data.MineApi;
import com.belrivex.dorvolio.dorvolio.mine.data.UserAo;
import com.belrivex.dorvolio.dorvolio.start.SocketManager;
import com.belrivex.dorvolio.common.widget.LoadingDialog;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.app.IAppInfoService;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import java.util.HashMap;
import java.util.Map;

public class PhoneNumberActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The request code that onActivityResult matches to recognise the country-code picker's reply.
     */
    private static final int REQUEST_COUNTRY_CODE = 1008;

    ImageView backButton;
    ImageView googleButton;
    ImageView facebookButton;

    LinearLayout countryCodeLayout;
    EditText phoneNumberInput;
    TextView nextButton;
    TextView countryCodeView;

    /**
     * The auth type of the last authLogin call, read by getAccountType; it stays 0 until one is
     * made.
     */
    private int loginType;

    private BroadcastReceiver finishReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phonenumber;
    }

    /**
     * Binds the views and makes next unclickable at first, so it only works once the watcher has
     * seen a valid length.
     */
    @Override
    protected void afterInject() {
        backButton = findViewById(R.id.iv_back);
        googleButton = findViewById(R.id.iv_google);
        facebookButton = findViewById(R.id.iv_facebook);
        countryCodeLayout = findViewById(R.id.ll_country_code);
        phoneNumberInput = findViewById(R.id.et_phone_number);
        nextButton = findViewById(R.id.tv_next);
        countryCodeView = findViewById(R.id.tv_code);

        backButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        countryCodeLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        nextButton.setClickable(false);

        phoneNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field itself rather than the Editable; bold type marks a non-empty
                // field.
                String content = phoneNumberInput.getText().toString();

                if (TextUtils.isEmpty(content)) {
                    phoneNumberInput.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                } else {
                    phoneNumberInput.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }

                // Both bounds are inclusive: "1234" keeps next disabled, "12345" enables it, and a
                // 20-character entry disables it again; background, text colour and clickability
                // change together.
                if (!TextUtils.isEmpty(content) && content.length() >= 5 && content.length() <= 19) {
                    nextButton.setBackgroundResource(R.drawable.live_haya_button_bg);
                    nextButton.setTextColor(getResources().getColor(R.color.white));
                    nextButton.setClickable(true);
                } else {
                    nextButton.setBackgroundResource(R.drawable.live_haya_button_uncheck_bg);
                    nextButton.setTextColor(getResources().getColor(R.color.white_50));
                    nextButton.setClickable(false);
                }
            }
        });
    }

    /**
     * The type is stored before auth starts; success passes the bundle on, while cancel and error
     * show the failure toast and hide the dialog.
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
                Toast.makeText(PhoneNumberActivity.this, R.string.str_login_failed, Toast.LENGTH_SHORT).show();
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
     * Signs the request with the upper-cased MD5 of the app id followed by the app secret, and
     * reads the stored device id without writing it back.
     */
    private void loginWithToken(Bundle bundle) {
        String accessToken = bundle.getString("accesstoken");
        IAppInfoService appInfoService = ServiceLocator.getService(IAppInfoService.class);
        UserAo userAo = new UserAo();
        userAo.sign = MD5.md5(appInfoService.getAppId() + appInfoService.getAppSecret()).toUpperCase();
        userAo.accountType = getAccountType();
        userAo.accessToken = accessToken;
        userAo.device = String.valueOf(SharedPrefUtils.getValue(getApplicationContext(), "device_id", ""));

        MineApi.login(userAo, new RetrofitCallback<RegisterBean>() {
            @Override
            public void onSuccess(RegisterBean data) {
                trackLoginSuccess(data);
                if (data != null) {
                    UserStore.saveRegister(mContext, data);
                    ActivityLauncher.startHomeByLogin(PhoneNumberActivity.this, data);
                    SocketManager.getInstance().initThenAuthSocket();
                    finish();
                }
            }

            @Override
            public void onFinish() {
                LoadingDialog.getInstance(mContext).hide();
                super.onFinish();
            }
        });
    }

    /**
     * 28 gives 1 and 25 gives 4; any other value also gives 1.
     */
    private int getAccountType() {
        if (loginType == 28) {
            return 1;
        } else if (loginType == 25) {
            return 4;
        }
        return 1;
    }


    @Override
    public void onClick(View v) {
        // Taps that ClickUtils flags as too fast are ignored.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(googleButton)) {
            trackClick(googleButton);
            authLogin(25);
            LoadingDialog.getInstance(mContext).show();
        } else if (v.equals(facebookButton)) {
            trackClick(facebookButton);
            authLogin(28);
            LoadingDialog.getInstance(mContext).show();
        } else if (v.equals(countryCodeLayout)) {
            Intent intent = new Intent(this, PhoneNumberListActivity.class);
            // Opens the picker for a result, and its reply arrives in onActivityResult under
            // REQUEST_COUNTRY_CODE.
            startActivityForResult(intent, REQUEST_COUNTRY_CODE);
        } else if (v.equals(nextButton)) {
            trackClick(nextButton);
            LoadingDialog.getInstance(mContext).show();
            // The dialog shows for a fixed 1500 ms before VerifyActivity opens; no request is made
            // in between.
            nextButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.getInstance(mContext).hide();
                    Intent intent = new Intent(mContext, VerifyActivity.class);
                    // Passes the code currently shown, either the view's starting text or the last
                    // code picked, along with the typed number as entered.
                    intent.putExtra("countryCode", countryCodeView.getText().toString());
                    intent.putExtra("phoneNumber", phoneNumberInput.getText().toString());
                    startActivity(intent);
                    // Registered after VerifyActivity starts so that its close broadcast can
                    // finish this screen; any earlier receiver is dropped first.
                    registerFinishReceiver();
                }
            }, 1500);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COUNTRY_CODE) {
            if (data == null) {
                return;
            }
            String code = data.getStringExtra("countryCode");
            countryCodeView.setText(code);
        }
    }

    /**
     * Unregisters a receiver that is still pending and clears the field so it is not unregistered
     * twice.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoadingDialog.getInstance(mContext).hide();
        if (finishReceiver != null) {
            FinishBroadcastHelper.unregisterFinishReceiver(this, finishReceiver);
            finishReceiver = null;
        }
    }

    /**
     * Keeps at most one receiver: any earlier one is unregistered before the new one is registered
     * for the close-self action.
     */
    private void registerFinishReceiver() {
        if (finishReceiver != null) {
            FinishBroadcastHelper.unregisterFinishReceiver(this, finishReceiver);
            finishReceiver = null;
        }
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("intent.action.finish.activity.self".equals(intent.getAction())) {
                    if (finishReceiver != null) {
                        FinishBroadcastHelper.unregisterFinishReceiver(PhoneNumberActivity.this, finishReceiver);
                        finishReceiver = null;
                    }
                    if (!isFinishing()) {
                        finish();
                    }
                }
            }
        };
        FinishBroadcastHelper.registerFinishSelfReceiver(this, finishReceiver);
    }

    /**
     * Next reports the same phone-click event name that the main login screen uses for its phone
     * button; views not listed leave the name empty.
     */
    private void trackClick(View view) {
        String event = "";
        if (view.equals(googleButton)) {
            event = "MetU_login_login_google_click";
        } else if (view.equals(facebookButton)) {
            event = "MetU_login_login_facebook_click";
        } else if (view.equals(nextButton)) {
            event = "MetU_login_login_phone_click";
        }
        Map<String, String> conditionParam = new HashMap<>();
        EventTracker.getInstance().onKVEvent(this, event, conditionParam);
    }

    /**
     * Returns early on null data or user info; an isRegister of 0 is tracked as "first" and any
     * other value as "active", together with the source and the stored device id.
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
    }
}
