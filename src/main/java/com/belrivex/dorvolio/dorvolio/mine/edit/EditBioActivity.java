package com.belrivex.dorvolio.dorvolio.mine.edit;

import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.dorvolio.R;

/**
 * Edits the user's bio (extendInfo) the way EditNameActivity edits the nickname; the bio may be
 * left empty.
 */
public class EditBioActivity extends EditNameActivity {

    @Override
    protected int getTitleRes() {
        return R.string.b5b_edit_bio_title;
    }

    @Override
    protected int getHintRes() {
        return R.string.b5b_edit_bio_hint;
    }

    @Override
    protected int getMaxLength() {
        return 200;
    }

    @Override
    protected boolean allowEmpty() {
        return true;
    }

    @Override
    protected String currentValue(UserInfoBean userInfo) {
        return userInfo.extendInfo;
    }

    @Override
    protected void apply(UserInfoBean userInfo, String value) {
        userInfo.extendInfo = value;
    }
}
