/*
 * A reusable editor for one text field of the stored profile. afterInject fills the box from
 * UserStore through currentValue. save writes the trimmed text back through apply, both on the
 * request and, after success, on a fresh read of the store. Subclasses such as EditBioActivity
 * change the field and its limits by overriding the six protected hooks; the flow stays the same.
 */
package com.belrivex.dorvolio.dorvolio.mine.edit;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrivex.dorvolio.common.base.BaseActivity;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.widget.LoadingDialog;
import com.belrivex.dorvolio.dorvolio.R;
import com.belrivex.dorvolio.dorvolio.event.CountFactory;
import com.belrivex.dorvolio.dorvolio.mine.data.MineApi;
import com.belrivex.dorvolio.dorvolio.mine.data.UserEditAo;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.rongim.IRongIMService;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import org.greenrobot.eventbus.EventBus;

/**
 * Edits the user's nickname. Save sends the whole profile with the new value (as the edit-profile
 * screen does), stores it in the saved user, posts CountFactory so open screens reload, updates
 * the IM profile and returns the value as the result extra EXTRA_VALUE.
 */
public class EditNameActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Key of the trimmed saved text in the RESULT_OK intent; cancelling sends no intent.
     */
    public static final String EXTRA_VALUE = "value";

    protected EditText contentEdit;
    private TextView countText;

    @Override
    protected int getLayoutId() {
        return R.layout.b5b_activity_edit_text;
    }

    @Override
    protected void afterInject() {
        ((TextView) findViewById(R.id.tv_center)).setText(getTitleRes());
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        contentEdit = findViewById(R.id.b5b_et_content);
        countText = findViewById(R.id.b5b_tv_count);
        contentEdit.setHint(getHintRes());
        // The filter caps typing and pasting at getMaxLength characters (20 here, 200 for the
        // bio). It also cuts a longer stored value when setText loads it.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getMaxLength())});
        // Single line only for short limits: 20 gives one line, while 200 lets the bio wrap.
        contentEdit.setSingleLine(getMaxLength() <= 30);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showCount();
            }
        });
        // With no stored user the box stays empty. A null field is shown as an empty string, and
        // the cursor goes to the end of the loaded text.
        RegisterBean register = UserStore.getRegister(this);
        if (register != null && register.userInfo != null) {
            String value = currentValue(register.userInfo);
            contentEdit.setText(value == null ? "" : value);
            contentEdit.setSelection(contentEdit.getText().length());
        }
        // Needed for the empty case, where no text change fires the watcher: the counter then
        // starts at 0/20.
        showCount();
    }

    protected int getTitleRes() {
        return R.string.b5b_edit_name_title;
    }

    protected int getHintRes() {
        return R.string.b5b_edit_name_hint;
    }

    protected int getMaxLength() {
        return 20;
    }

    protected boolean allowEmpty() {
        return false;
    }

    protected String currentValue(UserInfoBean userInfo) {
        return userInfo.nickname;
    }

    protected void apply(UserInfoBean userInfo, String value) {
        userInfo.nickname = value;
    }

    private void showCount() {
        // Counts the raw text, spaces included: " Ana" shows 4/20, though save sends "Ana".
        countText.setText(contentEdit.getText().length() + "/" + getMaxLength());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (v.getId() == R.id.tv_save) {
            save();
        }
    }

    private void save() {
        // Trimming first makes a value of only spaces count as empty. For the nickname it is
        // rejected with a toast; for the bio it is sent as an empty string.
        final String value = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(value) && !allowEmpty()) {
            Toast.makeText(this, R.string.b5b_edit_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        RegisterBean register = UserStore.getRegister(this);
        if (register == null || register.userInfo == null) {
            return;
        }
        // The other fields go back as stored, so only this one changes.
        UserInfoBean edited = register.userInfo;
        apply(edited, value);
        // apply ran before this copy, so the request carries the new value in whichever field the
        // subclass edits.
        UserEditAo ao = new UserEditAo();
        ao.userId = edited.userId;
        ao.headImg = edited.headImg;
        ao.nickname = edited.nickname;
        ao.sex = edited.sex;
        ao.birthday = edited.birthday;
        ao.extendInfo = edited.extendInfo;
        LoadingDialog.getInstance(this).show();
        MineApi.editUserInfo(ao, new RetrofitCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                // Reads the store again and applies the value to that copy before saving it back.
                RegisterBean saved = UserStore.getRegister(getApplicationContext());
                apply(saved.userInfo, value);
                UserStore.saveRegister(getApplicationContext(), saved);
                // Posted after the store is saved, so listeners that reload see the new value.
                EventBus.getDefault().post(CountFactory.of(0));
                // The IM profile is keyed by userInfo.id as a string, not by userId, and gets the
                // saved nickname and avatar.
                ServiceLocator.getService(IRongIMService.class).refreshUserInfo(
                        String.valueOf(saved.userInfo.id), saved.userInfo.nickname, saved.userInfo.headImg);
                setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_VALUE, value));
                finish();
            }

            @Override
            public void onError(int code, String message) {
                // Every failure path shows the same toast and leaves the screen open with the text
                // intact, so the user can save again.
                Toast.makeText(getApplicationContext(), R.string.str_network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Throwable throwable) {
                Toast.makeText(getApplicationContext(), R.string.str_network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNoNetWork() {
                Toast.makeText(getApplicationContext(), R.string.str_network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Hides the dialog shown before the request.
                LoadingDialog.getInstance(mContext).hide();
            }
        });
    }
}
