/*
 * Shows a four-option language picker and sends the chosen code to the user-profile API.
 * afterInject wires the rows. If the device's primary language is "ar", it hides the picker and
 * submits "ar" at once; otherwise it may preselect a row from the "lang" intent extra.
 * selectLanguage clears every row through resetLanguageViews, highlights one row and stores its
 * code in the language field, which the start button then passes to submitLanguage. submitLanguage
 * sends the stored profile with the new lang; on success it saves lang locally and starts
 * HomeActivity in a fresh task, and both onError and onFinish finish this screen.
 */
package com.belrivex.dorvolio.dorvolio.home;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dynamicload.framework.context.AppContextHolder;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.quvideo.xiaoying.common.Utils;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.base.BaseActivity;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.IntentRouter;
import com.telritix.metu.R;
import com.belrivex.dorvolio.dorvolio.event.CountFactory;
import com.belrivex.dorvolio.dorvolio.mine.data.MineApi;
import com.belrivex.dorvolio.dorvolio.mine.data.UserEditAo;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import java.util.HashMap;
import java.util.Locale;

public class LanguageSelectActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rlLanguage1;
    private RelativeLayout rlLanguage2;
    private RelativeLayout rlLanguage3;
    private RelativeLayout rlLanguage4;
    private TextView tvStartLanguage;


    /**
     * Code submitted if the start button is tapped without touching a row. It equals row 1's code,
     * but no row is highlighted until selectLanguage runs.
     */
    private String language = "hi";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_language;
    }


    @Override
    protected void afterInject() {
        super.afterInject();
        try {
            rlLanguage1 = findViewById(R.id.rl_language_1);
            rlLanguage2 = findViewById(R.id.rl_language_2);
            rlLanguage3 = findViewById(R.id.rl_language_3);
            rlLanguage4 = findViewById(R.id.rl_language_4);
            tvStartLanguage = findViewById(R.id.tv_start_language);

            // The primary locale is read from the app-wide context: API 24 and later take the
            // first entry of the locale list, and older versions use the single locale field.
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = AppContextHolder.getContext().getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = AppContextHolder.getContext().getResources().getConfiguration().locale;
            }


            // When the device language is "ar", no choice is offered: the content root is hidden
            // and "ar" is submitted directly. Click listeners are never attached on this path, so
            // the rows stay inert.
            if (TextUtils.equals(locale.getLanguage(),"ar")) {
                findViewById(R.id.parent).setVisibility(View.GONE);
                submitLanguage("ar");
                return;
            }


            rlLanguage1.setOnClickListener(this);
            rlLanguage2.setOnClickListener(this);
            rlLanguage3.setOnClickListener(this);
            rlLanguage4.setOnClickListener(this);
            tvStartLanguage.setOnClickListener(this);

            // A recognised extra preselects its row, and any other non-empty value falls back to
            // row 1. When Utils.isEmpty reports the extra empty, nothing is highlighted but
            // language still holds "hi".
            String lan = getIntent().getStringExtra("lang");
            if (!Utils.isEmpty(lan)) {
                switch (lan) {
                    case "hi":
                        selectLanguage(1);
                        break;
                    case "ta":
                        selectLanguage(2);
                        break;
                    case "te":
                        selectLanguage(3);
                        break;
                    case "ma":
                        selectLanguage(4);
                        break;
                    default:
                        selectLanguage(1);
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception during setup, such as a missing view id, is tracked with its message,
            // and the screen closes instead of crashing.
            HashMap<String,String> hashMap = new HashMap<>();
            hashMap.put("error",e.getMessage());
            EventTracker.getInstance().trackEvent("Dorvolio_languageSelectActivity_Error",hashMap);

            finish();
        }
    }


    @Override
    public void onClick(View view) {

        // Clicks are matched against the five stored views with independent checks; a view can
        // match at most one of them.
        if (view.equals(rlLanguage1)) {
            selectLanguage(1);
        }

        if (view.equals(rlLanguage2)) {
            selectLanguage(2);
        }

        if (view.equals(rlLanguage3)) {
            selectLanguage(3);
        }

        if (view.equals(rlLanguage4)) {
            selectLanguage(4);
        }

        if (view.equals(tvStartLanguage)) {
            submitLanguage(language);
        }
    }


    /**
     * Maps index 1..4 to the codes "hi", "ta", "te" and "ma". Resetting first keeps exactly one
     * row highlighted. An index outside 1–4 leaves all rows reset and language unchanged.
     */
    private void selectLanguage(int index) {
        resetLanguageViews();

        switch (index) {
            case 1:
                TextView tvLanguage1 = findViewById(R.id.tv_language1);
                tvLanguage1.setTextColor(getResources().getColor(R.color.color_4D5BFD));
                findViewById(R.id.iv_language_selected_1).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_language_1).setBackground(getResources().getDrawable(R.drawable.dorvolio_language_selected_bg));

                language = "hi";

                break;
            case 2:
                TextView tvLanguage2 = findViewById(R.id.tv_language2);
                tvLanguage2.setTextColor(getResources().getColor(R.color.color_4D5BFD));
                findViewById(R.id.iv_language_selected_2).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_language_2).setBackground(getResources().getDrawable(R.drawable.dorvolio_language_selected_bg));
                language = "ta";

                break;
            case 3:
                TextView tvLanguage3 = findViewById(R.id.tv_language3);
                tvLanguage3.setTextColor(getResources().getColor(R.color.color_4D5BFD));
                findViewById(R.id.iv_language_selected_3).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_language_3).setBackground(getResources().getDrawable(R.drawable.dorvolio_language_selected_bg));

                language = "te";
                break;
            case 4:
                TextView tvLanguage4 = findViewById(R.id.tv_language4);
                tvLanguage4.setTextColor(getResources().getColor(R.color.color_4D5BFD));
                findViewById(R.id.iv_language_selected_4).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_language_4).setBackground(getResources().getDrawable(R.drawable.dorvolio_language_selected_bg));
                language = "ma";
                break;
        }
    }

    /**
     * Looks every view up by id again and restores all four rows to the unselected colour, hidden
     * tick and default background.
     */
    private void resetLanguageViews() {
        TextView tvLanguage1 = findViewById(R.id.tv_language1);
        TextView tvLanguage2 = findViewById(R.id.tv_language2);
        TextView tvLanguage3 = findViewById(R.id.tv_language3);
        TextView tvLanguage4 = findViewById(R.id.tv_language4);


        tvLanguage1.setTextColor(getResources().getColor(R.color.color_ADB2C6));
        findViewById(R.id.iv_language_selected_1).setVisibility(View.GONE);
        findViewById(R.id.rl_language_1).setBackground(getResources().getDrawable(R.drawable.dorvolio_language_select_bg));
        tvLanguage2.setTextColor(getResources().getColor(R.color.color_ADB2C6));
        findViewById(R.id.iv_language_selected_2).setVisibility(View.GONE);
        findViewById(R.id.rl_language_2).setBackground(getResources().getDrawable(R.drawable.dorvolio_language_select_bg));
        tvLanguage3.setTextColor(getResources().getColor(R.color.color_ADB2C6));
        findViewById(R.id.iv_language_selected_3).setVisibility(View.GONE);
        findViewById(R.id.rl_language_3).setBackground(getResources().getDrawable(R.drawable.dorvolio_language_select_bg));
        tvLanguage4.setTextColor(getResources().getColor(R.color.color_ADB2C6));
        findViewById(R.id.iv_language_selected_4).setVisibility(View.GONE);
        findViewById(R.id.rl_language_4).setBackground(getResources().getDrawable(R.drawable.dorvolio_language_select_bg));
    }


    /**
     * 提交用户信息
     */
    private void submitLanguage(final String lang) {

        // Every profile field is copied from the stored register, so the edit request differs from
        // the current profile only in lang.
        UserInfoBean userInfoBean = UserStore.getRegister(mContext).userInfo;
        UserEditAo ao = new UserEditAo();

        ao.headImg = userInfoBean.headImg;
        ao.nickname = userInfoBean.nickname;
        ao.sex = userInfoBean.sex;
        ao.birthday = userInfoBean.birthday;
        ao.userId = userInfoBean.userId;
        ao.extendInfo = userInfoBean.extendInfo;

        ao.lang = lang;

        // The click event is tracked before the network call, so it is logged for the automatic
        // "ar" submission too and for requests that later fail.
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("type",lang);
        EventTracker.getInstance().trackEvent("Dorvolio_language_click",hashMap);

        MineApi.editUserInfo(ao, new RetrofitCallback<Object>() {

            // On failure the locally stored language stays unchanged, the screen closes and a
            // network-error toast is shown.
            @Override
            public void onError(int errorCode, String message) {
                super.onError(errorCode, message);
                finish();
                Toast.makeText(mContext,R.string.str_network_error,Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onSuccess(Object ret) {
                // Re-reads the register from storage and persists the new lang, so later reads of
                // the user info see the chosen language.
                RegisterBean registerBean = UserStore.getRegister(AppContextHolder.getContext());
                registerBean.userInfo.lang = lang;
                UserStore.saveRegister(AppContextHolder.getContext(), registerBean);
                // Notifies EventBus subscribers with CountFactory.of(0) before navigating.
                org.greenrobot.eventbus.EventBus.getDefault().post(CountFactory.of(0));
                setResult(RESULT_OK);
                // NEW_TASK with CLEAR_TASK empties the back stack, so HomeActivity becomes the
                // only activity; IntentRouter.start receives lang along with the intent.
                Intent intent = new Intent(mContext, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                IntentRouter.start(mContext,
                        lang,intent
                );
            }

            // Also reached after success, so the screen closes once the request completes whatever
            // its outcome.
            @Override
            public void onFinish() {
                super.onFinish();
                finish();
            }
        });
    }


    /**
     * Sets hadOpenMainActivityFirstKey to true on every resume, so it is recorded even if the user
     * never submits.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PrefUtils.putBoolean(AppContextHolder.getContext(), PreferenceKeys.hadOpenMainActivityFirstKey, true);
    }

    /**
     * The empty body disables back navigation. The screen can only close through the callbacks of
     * submitLanguage or the setup error path.
     */
    @Override
    public void onBackPressed() {

    }
}
