/*
 * Binds a phone number to the logged-in account through a one-time code. The user picks a country
 * code (default +91), enters a number and requests a code, which starts a 60-second resend
 * countdown. A six-character code then enables the bind button, and a successful bind stores the
 * number in the saved registration, swaps the screen to its bound state and posts a bindPhone
 * event on the EventBus. If the saved profile already holds a number, the screen opens straight in
 * the bound state.
 */
package com.belrivex.dorvolio.dorvolio.mine;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dynamicload.framework.context.AppContextHolder;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.quvideo.xiaoying.common.MD5;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.dorvolio.common.base.BaseActivity;
import com.belrivex.dorvolio.common.user.AppConfig;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.EmailHelper;
import com.belrivex.dorvolio.common.widget.CountryPickerDialog;
import com.belrivex.dorvolio.dorvolio.ActivityLauncher;
import com.telritix.metu.R;
import com.belrivex.dorvolio.dorvolio.mine.data.MessageCodeAo;
import com.belrivex.dorvolio.dorvolio.mine.data.MineApi;
import com.belrivex.dorvolio.dorvolio.mine.helper.TitleBarHelper;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

public class PhoneBindingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Runs the resend countdown on the main thread; its callbacks are cleared when binding
     * succeeds and in onDestroy, so no tick touches views afterwards.
     */
    private Handler handler = new Handler();
    public View getOptButton;
    public TextView countryCodeText;
    public TextView resendText;
    public TextView phoneText;
    public TextView bindButton;
    private EditText phoneInput;
    private EditText otpInput;
    private ImageView backView;
    private LinearLayout copyLayout;
    public TextView sendEmailText;
    /**
     * Country dialling code sent as the zone; +91 is the only zone whose numbers must be exactly
     * ten characters long.
     */
    public String contryNum = "+91";
    public String phoneNum;
    /**
     * Seconds left before another code can be requested; reset to 60 each time the countdown
     * reaches zero.
     */
    private int time = 60;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phonebinding;
    }

    @Override
    protected void afterInject() {
        TitleBarHelper titleBarHelper = new TitleBarHelper(this);
        titleBarHelper.setTitle(getResources().getString(R.string.str_bindingnum));
        titleBarHelper.hideSave();
        backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(this);
        getOptButton = findViewById(R.id.tv_getopt);
        resendText = findViewById(R.id.tv_reset);
        bindButton = findViewById(R.id.tv_bindtoaccount);
        phoneInput = findViewById(R.id.et_phone_number);
        phoneText = findViewById(R.id.tv_phone_number);
        sendEmailText = findViewById(R.id.tv_send_email);
        copyLayout = findViewById(R.id.ll_copy);
        otpInput = findViewById(R.id.et_otp);
        addInputWatchers();
        getOptButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        sendEmailText.setOnClickListener(this);
        copyLayout.setOnClickListener(this);

        countryCodeText = findViewById(R.id.tv_91);
        // A number already in the saved registration means the account is bound, so the input
        // controls are hidden.
        String phone = UserStore.getRegister(AppContextHolder.getContext()).userInfo.mobile;
        if (!TextUtils.isEmpty(phone)) {
            // When the stored value contains +91, the first three characters are dropped and
            // re-added with a space, on the assumption that the code leads the string:
            // "+919876543210" is shown as "+91 9876543210".
            if (phone.contains("+91")) {
                phoneText.setText(getString(R.string.str_bind_mobile_phone_number) + "\n" + "+91 " + phone.substring(3));
            } else {
                phoneText.setText(getString(R.string.str_bind_mobile_phone_number) + "\n" + phone);
            }
            showBoundState();
        }
        countryCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CountryPickerDialog(PhoneBindingActivity.this, new CountryPickerDialog.OnCountrySelectListener() {
                    @Override
                    public void onCountrySelected(String[] country) {
                        // country[0] serves both as the visible label and as the zone sent with
                        // later requests.
                        countryCodeText.setText(country[0]);
                        contryNum = country[0];
                    }
                }).show();
            }
        });
    }

    private void addInputWatchers() {
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The bind button state is only updated while no number is stored; once bound, the
                // inputs are hidden and edits are ignored.
                String phoneNumber = UserStore.getRegister(AppContextHolder.getContext()).userInfo.mobile;
                if (TextUtils.isEmpty(phoneNumber)) {
                    updateBindButtonState();
                }
            }
        });

        otpInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String phoneNumber = UserStore.getRegister(AppContextHolder.getContext()).userInfo.mobile;
                if (TextUtils.isEmpty(phoneNumber)) {
                    updateBindButtonState();
                }
            }
        });
    }

    private void updateBindButtonState() {
        // && binds tighter than ||, so the button is enabled when the trimmed code has exactly six
        // characters and the number either has ten characters or is non-empty under a zone other
        // than +91; for example nine digits pass under +44 but not under +91.
        if (otpInput.getText().toString().trim().length() == 6 && (phoneInput.getText().toString().trim().length() == 10 || !"+91".equals(contryNum) && !phoneInput.getText().toString().trim().isEmpty())) {
            bindButton.setClickable(true);
            bindButton.setAlpha(1f);
        } else {
            bindButton.setClickable(false);
            bindButton.setAlpha(0.5f);
        }
    }

    @Override
    public void onClick(View v) {
        // Repeated taps in quick succession are dropped, so one press cannot send two codes or two
        // bind requests.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }

        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.tv_getopt) {
            phoneNum = phoneInput.getText().toString().trim();
            // Same number rule as updateBindButtonState; phoneNum is stored here because sendOtp
            // reads the field rather than the input.
            if (phoneNum.length() == 10 || !"+91".equals(contryNum) && !phoneNum.isEmpty()) {
                sendOtp();
                getOptButton.setVisibility(View.GONE);
                resendText.setVisibility(View.VISIBLE);
                resendText.setText(getResources().getString(R.string.str_resend, time + ""));
                // Counts down once per second until the code can be requested again
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        time = --time;
                        resendText.setText(getResources().getString(R.string.str_resend, time + ""));
                        if (time <= 0) {
                            resendText.setVisibility(View.GONE);
                            getOptButton.setVisibility(View.VISIBLE);
                            bindButton.setClickable(false);
                            bindButton.setAlpha(0.5f);
                            time = 60;
                        } else {
                            handler.postDelayed(this, 1000);
                        }
                    }
                }, 1000);
            } else {
                ToastUtils.show(R.string.str_enter_correct_num);
            }
        } else if (v.getId() == R.id.tv_bindtoaccount) {
            // Comparing the label with the success string decides between opening feedback and
            // sending the bind request.
            if (TextUtils.equals(phoneText.getText().toString(), getResources().getString(R.string.str_phone_bind_success))) {
                ActivityLauncher.startFeedbackActivity(2);
            } else {
                bindPhone();
            }
        } else if (v.getId() == R.id.tv_send_email) {
            EmailHelper.sendEmail(this);
        } else if (v.getId() == R.id.ll_copy) {
            TextView textView = findViewById(R.id.tv_our_phone_number);
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the text of the shown contact number to the clipboard as plain text.
            cm.setPrimaryClip(ClipData.newPlainText("Label", textView.getText()));
            ToastUtils.showMessage("copy success");
        }
    }

    private void bindPhone() {
        final MessageCodeAo messageCodeAo = new MessageCodeAo();
        String appId = AppConfig.getAppId();
        messageCodeAo.zone = contryNum;
        // The request is signed with the upper-cased MD5.md5 result of the app id joined to the
        // app secret; sendOtp builds the sign the same way.
        messageCodeAo.sign = MD5.md5(appId + AppConfig.getAppSecret()).toUpperCase();
        String code;
        code = otpInput.getText().toString().trim();
        messageCodeAo.code = code;

        phoneNum = phoneInput.getText().toString().trim();
        // An empty number stops here with a toast, and no request is sent.
        if (!TextUtils.isEmpty(phoneNum)) {
            messageCodeAo.phone = phoneNum.trim();

            // userInfo is read from the same RegisterBean that is saved on success, so the new
            // number is persisted with the rest of the registration.
            final RegisterBean user = UserStore.getRegister(AppContextHolder.getContext());
            UserInfoBean userInfo = user.userInfo;
            messageCodeAo.userId = userInfo.userId;
            Locale locale;
            // On API 24 and later the first locale of the configuration's list is used; older
            // versions read the single locale field. Only the language code is sent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = AppContextHolder.getContext().getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = AppContextHolder.getContext().getResources().getConfiguration().locale;
            }
            String language = locale.getLanguage();
            messageCodeAo.lang = language;
            MineApi.bindPhone(messageCodeAo, new RetrofitCallback<Object>() {
                @Override
                public void onSuccess(Object data) {
                    // On success the number field stops taking focus, and the stored mobile
                    // becomes the zone, a space and the number, such as "+91 9876543210".
                    phoneInput.setFocusable(false);
                    userInfo.mobile = messageCodeAo.zone + " " + messageCodeAo.phone;
                    UserStore.saveRegister(AppContextHolder.getContext(), user);
                    phoneText.setText(getString(R.string.str_bind_mobile_phone_number) + "\n" + messageCodeAo.zone + " " + messageCodeAo.phone);
                    showBoundState();
                    // Stops any running resend countdown, which would otherwise bring the hidden
                    // get-code button back into view when it reached zero.
                    handler.removeCallbacksAndMessages(null);

                    EventBusBaseData baseData = new EventBusBaseData();
                    baseData.KEY = EventBusBaseData.bindPhone;
                    // Posts the bindPhone key on the default EventBus for any registered
                    // subscriber.
                    EventBus.getDefault().post(baseData);
                }

                @Override
                public void onError(int code, String msg) {
                    super.onError(code, msg);
                    // Failures only show the server message; the form stays as it was, so the user
                    // can retry.
                    ToastUtils.showMessage(msg);
                }
            });
        } else {
            ToastUtils.showMessage("PhoneNum is Error");
        }
    }

    /**
     * Hides every input control and divider and shows only the number, the copy row and the email
     * link. Used both when a stored number is found on start and after a successful bind.
     */
    private void showBoundState() {
        phoneText.setVisibility(View.VISIBLE);
        copyLayout.setVisibility(View.VISIBLE);
        sendEmailText.setVisibility(View.VISIBLE);

        getOptButton.setVisibility(View.GONE);
        phoneInput.setVisibility(View.GONE);
        otpInput.setVisibility(View.GONE);
        countryCodeText.setVisibility(View.GONE);
        findViewById(R.id.view).setVisibility(View.GONE);
        findViewById(R.id.view_1).setVisibility(View.GONE);
        findViewById(R.id.view_2).setVisibility(View.GONE);
        bindButton.setVisibility(View.GONE);
        resendText.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Clears pending countdown ticks before the activity goes away, so none runs against a
        // destroyed screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Requests a code for the zone and for the number captured in onClick; a failure shows a
     * toast, and the countdown already started in onClick keeps running.
     */
    private void sendOtp() {
        final MessageCodeAo messageCodeAo = new MessageCodeAo();
        String appId = AppConfig.getAppId();
        messageCodeAo.zone = contryNum;
        messageCodeAo.sign = MD5.md5(appId + AppConfig.getAppSecret()).toUpperCase();
        if (!TextUtils.isEmpty(phoneNum)) {
            messageCodeAo.phone = phoneNum.trim();
        }
        messageCodeAo.phone = phoneNum;
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = AppContextHolder.getContext().getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = AppContextHolder.getContext().getResources().getConfiguration().locale;
        }
        String language = locale.getLanguage();
        messageCodeAo.lang = language;
        MineApi.sendMessageCode(messageCodeAo, new RetrofitCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                ToastUtils.show(R.string.str_message_code_send_success);
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                ToastUtils.showMessage(msg);
            }
        });
    }
}
