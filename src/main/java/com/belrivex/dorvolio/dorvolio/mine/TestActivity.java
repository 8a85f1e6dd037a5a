/*
 * Shows the test layout and does nothing else; its click handler only filters out rapid repeat
 * taps and then takes no action.
 */
package com.belrivex.dorvolio.dorvolio.mine;

import android.view.View;

import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.belrivex.dorvolio.common.base.BaseActivity;
import com.telritix.metu.R;

public class TestActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_test;
    }

    @Override
    protected void afterInject() {
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }

    }
}
