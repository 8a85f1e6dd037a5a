/*
 * Inflates activity_test and loads no data; its click handler records the tap with Tracker and
 * returns on fast repeats, taking no other action.
 */
package com.telritix.metu.metu.mine;

import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.telritix.metu.common.base.BaseActivity;
import com.telritix.metu.metu.R;

public class TestActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (ClickUtils.isFastClick()) {
            return;
        }
    }
}
