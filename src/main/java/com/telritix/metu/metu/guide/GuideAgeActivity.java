/*
 * Shows three age options, of which at most one can be checked at a time, and passes the chosen
 * label on to the relationship step. initViews finds the views, routes every option frame and the
 * continue button to one onClick handler, and sizes the progress bar. Each option click toggles
 * its box, clears the other two boxes and animates the matching images. It then recomputes whether
 * continue is enabled from the three check states. Continue starts GuideRelationShipActivity with
 * the label under the extra "age" and logs a click event.
 */
package com.telritix.metu.metu.guide;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.dynamicload.framework.util.ContextHolder;
import com.quvideo.vivashow.library.commonutils.ScreenUtils;
import com.quvideo.vivashow.library.commonutils.DensityUtils;
import com.telritix.metu.common.analytics.EventTracker;
import com.telritix.metu.common.base.BaseActivity;
import com.telritix.metu.R;

import java.util.HashMap;

/**
 * The activity is its own click listener, so one onClick serves all four clickable views, told
 * apart by view id.
 */
public class GuideAgeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView seekBar;
    private TextView ageLabel1;
    private TextView ageLabel2;
    private TextView ageLabel3;
    private CheckedTextView ageCheckBox1;
    private CheckedTextView ageCheckBox2;
    private CheckedTextView ageCheckBox3;
    private ImageView guideImage1;
    private ImageView guideImage2;
    private ImageView guideImage3;
    private TextView continueButton;
    /**
     * Holds the text of the last age label whose box became checked, and is null until the first
     * selection. It is only written when a box turns checked, so while continue is clickable it
     * holds the label of the single checked box.
     */
    private String age;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide_age;
    }

    @Override
    protected void initViews() {
        super.initViews();
        seekBar = (ImageView) findViewById(R.id.tv_seek_bar);
        ageLabel1 = (TextView) findViewById(R.id.tv_age_1);
        ageLabel2 = (TextView) findViewById(R.id.tv_age_2);
        ageLabel3 = (TextView) findViewById(R.id.tv_age_3);
        ageCheckBox1 = (CheckedTextView) findViewById(R.id.checkedTextView1);
        ageCheckBox2 = (CheckedTextView) findViewById(R.id.checkedTextView2);
        ageCheckBox3 = (CheckedTextView) findViewById(R.id.checkedTextView3);
        FrameLayout layout1 = (FrameLayout) findViewById(R.id.fl_age_1);
        FrameLayout layout2 = (FrameLayout) findViewById(R.id.fl_age_2);
        FrameLayout layout3 = (FrameLayout) findViewById(R.id.fl_age_3);
        guideImage1 = (ImageView) findViewById(R.id.iv_guide_age1);
        guideImage2 = (ImageView) findViewById(R.id.iv_guide_age2);
        guideImage3 = (ImageView) findViewById(R.id.iv_guide_age3);
        continueButton = (TextView) findViewById(R.id.tv_continue);
        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        layout3.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        ViewGroup.LayoutParams params = seekBar.getLayoutParams();
        // The bar width is the screen width less 50dp, split into thirds. For example, a 1080px
        // screen at 3x density gives (1080 - 150) / 3 = 310px. Integer division drops any
        // remainder.
        params.width = (ScreenUtils.getScreenWidth(mContext) - DensityUtils.dp2px(mContext, 50.0f)) / 3;
        // At 3x density the 6dp height becomes 18px.
        params.height = DensityUtils.dp2px(mContext, 6.0f);
        seekBar.setLayoutParams(params);
        // This must follow setOnClickListener, which makes a view clickable again on Android. If
        // it ran earlier, the button would start enabled before any age is chosen.
        continueButton.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        // Reports each click to the analytics tracker before the id dispatch.
        Tracker.onClick(v);
        if (v.getId() == R.id.fl_age_1) {
            // Toggling lets a second tap on the checked option clear it, which leaves no age
            // checked and disables continue.
            ageCheckBox1.setChecked(!ageCheckBox1.isChecked());
            if (ageCheckBox1.isChecked()) {
                age = ageLabel1.getText().toString();
                // Only a box that was checked gets its image shrunk. scaleDown starts from 1.1, so
                // calling it on an image that was never enlarged would make it jump larger first.
                if (ageCheckBox2.isChecked()) {
                    ageCheckBox2.setChecked(false);
                    scaleDown(guideImage2);
                }
                if (ageCheckBox3.isChecked()) {
                    ageCheckBox3.setChecked(false);
                    scaleDown(guideImage3);
                }
                scaleUp(guideImage1);
            } else {
                // Unchecking leaves age unchanged; the enable check at the end of onClick disables
                // continue instead.
                scaleDown(guideImage1);
            }
        } else if (v.getId() == R.id.fl_age_2) {
            ageCheckBox2.setChecked(!ageCheckBox2.isChecked());
            if (ageCheckBox2.isChecked()) {
                age = ageLabel2.getText().toString();
                if (ageCheckBox1.isChecked()) {
                    ageCheckBox1.setChecked(false);
                    scaleDown(guideImage1);
                }
                if (ageCheckBox3.isChecked()) {
                    ageCheckBox3.setChecked(false);
                    scaleDown(guideImage3);
                }
                scaleUp(guideImage2);
            } else {
                scaleDown(guideImage2);
            }
        } else if (v.getId() == R.id.fl_age_3) {
            ageCheckBox3.setChecked(!ageCheckBox3.isChecked());
            if (ageCheckBox3.isChecked()) {
                age = ageLabel3.getText().toString();
                if (ageCheckBox1.isChecked()) {
                    ageCheckBox1.setChecked(false);
                    scaleDown(guideImage1);
                }
                if (ageCheckBox2.isChecked()) {
                    ageCheckBox2.setChecked(false);
                    scaleDown(guideImage2);
                }
                scaleUp(guideImage3);
            } else {
                scaleDown(guideImage3);
            }
        } else if (v.getId() == R.id.tv_continue) {
            // Continue only responds to taps while a box is checked, so age is set from the
            // checked option when it is sent.
            Intent intent = new Intent(mContext, GuideRelationShipActivity.class);
            intent.putExtra("age", age);
            startActivity(intent);
            // The event is logged after startActivity with an empty parameter map. This screen is
            // not finished, so it stays under the next step.
            EventTracker.getInstance().onKVEvent(ContextHolder.getContext(), "MetU_guide_age_continue_click", new HashMap<>());
        }

        // This runs after every click, continue included, so the button's look always matches
        // whether any box is checked. It is fully opaque and clickable when one is, and at 0.5
        // alpha and unclickable when none is.
        if (ageCheckBox1.isChecked() || ageCheckBox2.isChecked() || ageCheckBox3.isChecked()) {
            continueButton.setAlpha(1);
            continueButton.setClickable(true);
        } else {
            continueButton.setAlpha(0.5f);
            continueButton.setClickable(false);
        }
    }

    private void scaleUp(View view) {
        // Grows the view from normal size to 110% around its centre, using pivots of 0.5 relative
        // to itself.
        ScaleAnimation anim = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(300);
        // fillAfter keeps the 1.1 scale after the 300ms run, so the selected image stays enlarged;
        // the view's layout size does not change.
        anim.setFillAfter(true);
        anim.setRepeatCount(0);
        view.startAnimation(anim);
    }

    private void scaleDown(View view) {
        // Mirrors scaleUp by starting at 110% and returning to normal size, so it only fits a view
        // that scaleUp enlarged.
        ScaleAnimation anim = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(300);
        anim.setFillAfter(true);
        anim.setRepeatCount(0);
        view.startAnimation(anim);
    }

    // Back sends the app to the home screen instead of leaving the guide.
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The home launcher is started in a new task. This activity is not finished, so returning
        // to the app shows the same step.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }
}
