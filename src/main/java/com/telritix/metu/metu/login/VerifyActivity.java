/*
 * Runs the second step of phone login: it requests an SMS code for the phone number and country
 * code from the launching Intent, lets the user type it into a VerifyCodeEditText, and submits it
 * as a login. afterInject wires the views, sends the first code and starts a 60-second countdown
 * that keeps the resend link disabled. The shared codeSentTooOften flag is set when the send call
 * fails with code 30010604, and it then blocks resending for as long as the screen lives. A
 * successful login stores the returned RegisterBean, reports an analytics event, opens the home
 * screen, broadcasts a finish signal and closes this activity.
 */
package com.telritix.metu.metu.login;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.quvideo.vivashow.library.commonutils.SharedPrefUtils;
import com.quvideo.xiaoying.common.MD5;
import com.belrivex.dorvolio.common.base.BaseActivity;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserStore;
import com.telritix.metu.R;
import com.belrivex.dorvolio.dorvolio.FinishBroadcastHelper;
import com.belrivex.dorvolio.dorvolio.ActivityLauncher;
import com.belrivex.dorvolio.dorvolio.mine.data.MineApi;
import com.belrivex.dorvolio.dorvolio.mine.data.MessageCodeAo;
import com.belrivex.dorvolio.dorvolio.mine.data.UserAo;
import com.belrivex.dorvolio.dorvolio.start.SocketManager;
import com.belrivex.dorvolio.common.widget.LoadingDialog;
import com.belrivex.service.app.IAppInfoService;
import com.belrivex.service.locator.ServiceLocator;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import java.util.HashMap;

public class VerifyActivity extends BaseActivity implements View.OnClickListener {

    VerifyCodeEditText codeEditText;

    TextView verifyButton, sendAgainView;
    ImageView ivBack;

    String countryCode;
    String phoneNumber;
    TextView phoneNumberView;

    /**
     * Once true it never goes back to false: onClick ignores resend taps, and the countdown
     * neither updates the resend text nor re-enables the link.
     */
    boolean codeSentTooOften = false;

    /**
     * Holds the latest countdown so onDestroy can cancel it.
     */
    private CountDownTimer timer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_verify;
    }

    @Override
    protected void afterInject() {
        // Both values come from the launching Intent and are sent unchanged in every code request
        // and login request.
        countryCode = getIntent().getStringExtra("countryCode");
        phoneNumber = getIntent().getStringExtra("phoneNumber");

        verifyButton = findViewById(R.id.tv_verify);
        sendAgainView = findViewById(R.id.tv_send_again);
        ivBack = findViewById(R.id.iv_back);
        phoneNumberView = findViewById(R.id.tv_phone_number);

        verifyButton.setOnClickListener(this);
        // This must follow setOnClickListener, because setting a listener makes a view clickable
        // again; the button stays disabled until onCodeComplete enables it.
        verifyButton.setClickable(false);
        sendAgainView.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        phoneNumberView.setText(countryCode + " " + phoneNumber);

        codeEditText = findViewById(R.id.et_verify);
        codeEditText.setOnInputListener(new VerifyCodeEditText.InputListener() {
            @Override
            public void onCodeChanged(CharSequence s, int start, int before, int count) {
                // Called after every edit, including right after onCodeComplete on the sixth
                // character; because only lengths other than 6 disable the button, a completed
                // code keeps the enabled state set there.
                String codes = codeEditText.getCodes();
                if (TextUtils.isEmpty(codes) || codes.length() != 6) {
                    verifyButton.setBackgroundResource(R.drawable.live_haya_button_uncheck_bg);
                    verifyButton.setTextColor(getResources().getColor(R.color.white_50));
                    verifyButton.setClickable(false);
                }
            }

            @Override
            public void onCodeComplete(String code) {
                // VerifyCodeEditText calls this only when its text reaches exactly six characters,
                // so every call it makes passes the 5 to 19 check.
                if (!TextUtils.isEmpty(code) && code.length() >= 5 && code.length() <= 19) {
                    verifyButton.setBackgroundResource(R.drawable.live_haya_button_bg);
                    verifyButton.setTextColor(getResources().getColor(R.color.white));
                    verifyButton.setClickable(true);
                } else {
                    verifyButton.setBackgroundResource(R.drawable.live_haya_button_uncheck_bg);
                    verifyButton.setTextColor(getResources().getColor(R.color.white_50));
                    verifyButton.setClickable(false);
                }
            }
        });

        // The first code is requested as soon as the screen opens, and the countdown starts at the
        // same time so the resend link begins disabled.
        sendVerifyCode();

        startCountDown();

    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Returns early when ClickUtils reports a fast double click, so repeated taps do not reach
        // the branches below.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        if (v.equals(verifyButton)) {
            register();
        } else if (v.equals(sendAgainView)) {
            if (codeSentTooOften) {
                return;
            }
            sendVerifyCode();
            startCountDown();
        } else if (v.equals(ivBack)) {
            finish();
        }
    }

    private void sendVerifyCode() {
        MessageCodeAo ao = new MessageCodeAo();
        IAppInfoService iAppInfoService = ServiceLocator.getService(IAppInfoService.class);
        // The request signature is the upper-cased MD5 of the app id concatenated with the app
        // secret; register builds the same value.
        ao.sign = MD5.md5(iAppInfoService.getAppId() + iAppInfoService.getAppSecret()).toUpperCase();
        ao.phone = phoneNumber;
        ao.zone = countryCode;
        MineApi.sendMessageCode(ao, new RetrofitCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                Toast.makeText(VerifyActivity.this, R.string.str_message_code_send_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                // On this server code the resend link is locked for good: the flag is set, and the
                // link is made unclickable and greyed without a countdown. The server message is
                // still shown for every error.
                if (code == 30010604) {
                    codeSentTooOften = true;
                    sendAgainView.setClickable(false);
                    sendAgainView.setText(R.string.str_sent_it_again);
                    sendAgainView.setTextColor(getResources().getColor(R.color.color_263238_p60));
                }
                Toast.makeText(VerifyActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void register() {
        // The dialog is hidden in both onSuccess and onError, and again in onDestroy if the
        // activity closes first.
        LoadingDialog.getInstance(this).show();

        String codes = codeEditText.getCodes();

        IAppInfoService iAppInfoService = ServiceLocator.getService(IAppInfoService.class);

        UserAo userAo = new UserAo();
        userAo.sign = MD5.md5(iAppInfoService.getAppId() + iAppInfoService.getAppSecret()).toUpperCase();
        userAo.accountType = 5;
        // The typed SMS code travels in the accessToken field, next to the stored device id, read
        // with "" as its default.
        userAo.accessToken = codes;
        userAo.device = String.valueOf(SharedPrefUtils.getParam(VerifyActivity.this, "device_id", ""));
        userAo.phone = phoneNumber;
        userAo.zone = countryCode;

        MineApi.login(userAo, new RetrofitCallback<RegisterBean>() {
            @Override
            public void onSuccess(RegisterBean result) {
                // The event is reported before the null check; reportLoginEvent itself returns
                // early on a null bean or a missing userInfo.
                reportLoginEvent(result);
                LoadingDialog.getInstance(mContext).hide();
                // With a null result the dialog is closed but the user stays on this screen with
                // no message.
                if (result != null) {
                    // Order: save the session, start home, broadcast finish, start the socket,
                    // then close this screen.
                    UserStore.saveRegister(mContext, result);
                    ActivityLauncher.startHomeByLogin(VerifyActivity.this, result);
                    FinishBroadcastHelper.sendFinishSelfBroadcast(VerifyActivity.this);
                    SocketManager.getInstance().initThenAuthSocket();
                    finish();
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                LoadingDialog.getInstance(mContext).hide();
                // This server code shows the local verify-fail string; all other errors show the
                // server's own message.
                if (code == 30010601) {
                    Toast.makeText(VerifyActivity.this, R.string.str_message_code_verify_fail, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(VerifyActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });


    }

    private void startCountDown() {
        // Counts down 60 seconds in one-second ticks. Each tick shows the whole seconds left, for
        // example 42700 ms remaining gives "42s".
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (codeSentTooOften) {
                    return;
                }
                String remainTime = millisUntilFinished / 1000 + "s";
                sendAgainView.setText(getString(R.string.str_sent_it_again_ex, remainTime));
            }

            @Override
            public void onFinish() {
                // The link is re-enabled only if sending was not locked in the meantime.
                if (!codeSentTooOften) {
                    sendAgainView.setClickable(true);
                    sendAgainView.setText(R.string.str_sent_it_again);
                    sendAgainView.setTextColor(getResources().getColor(R.color.color_00B272));
                }
                cancel();
            }
        };
        timer.start();

        // Disabling happens at once rather than on the first tick, so there is no window in which
        // the link can be tapped.
        sendAgainView.setClickable(false);
        sendAgainView.setTextColor(getResources().getColor(R.color.color_263238_p60));
    }

    private void reportLoginEvent(RegisterBean registerBean) {
        if (registerBean == null || registerBean.userInfo == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // An isRegister of 0 is reported as "first"; any other value is reported as "active".
        params.put("behavior", registerBean.userInfo.isRegister == 0 ? "first" : "active");
        params.put("source", registerBean.userInfo.source);
        params.put("device", String.valueOf(SharedPrefUtils.getParam(mContext, "device_id", "")));
        EventTracker.getInstance().onKVEvent(this, "MetU_login_login_success", params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks that would otherwise keep writing to the views of a destroyed
        // activity.
        if (timer != null) {
            timer.cancel();
        }
        LoadingDialog.getInstance(this).hide();
    }
}
