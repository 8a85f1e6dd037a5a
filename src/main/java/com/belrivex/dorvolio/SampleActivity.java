/*
 * Test screen with three buttons from activity_sample. Only the enter button does anything: it
 * opens home through ActivityLauncher with the stored registration value, while play and guide
 * have empty listeners.
 */
package com.belrivex.dorvolio;

import android.view.View;
import android.widget.Button;

import com.telritix.metu.R;
import com.belrivex.dorvolio.common.base.BaseActivity;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.dorvolio.ActivityLauncher;

public class SampleActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_sample;
    }

    @Override
    protected void afterInject() {
        super.afterInject();
        Button playBtn = findViewById(R.id.play);
        Button enterBtn = findViewById(R.id.enter);
        Button guideBtn = findViewById(R.id.guide);
        enterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mActivity and mContext come from BaseActivity, and UserStore.getRegister is read
                // at click time, not when the listener is set.
                ActivityLauncher.startHomeByLogin(mActivity, UserStore.getRegister(mContext));
            }
        });
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        guideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
