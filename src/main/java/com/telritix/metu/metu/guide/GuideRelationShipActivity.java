/*
 * Follows the age step and shows three relationship options that can be checked in any
 * combination. initViews reads "age" from the launching intent, finds the views, routes the option
 * frames and continue to onClick, and sizes the progress bar. Each option click toggles its box,
 * adds or removes its label in selectedShips and animates its image. Continue is enabled only
 * while at least one box is checked, and it starts GuidePreferActivity with "ships" and "age".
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity is its own click listener, and view ids tell the three option frames and continue
 * apart.
 */
public class GuideRelationShipActivity extends BaseActivity implements View.OnClickListener {

    private ImageView seekBar;
    private TextView ageLabel1;
    private TextView ageLabel2;
    private TextView ageLabel3;
    private CheckedTextView ageCheckBox1;
    private CheckedTextView ageCheckBox2;
    private CheckedTextView ageCheckBox3;
    private ImageView shipImage1;
    private ImageView shipImage2;
    private ImageView shipImage3;
    private TextView continueButton;
    /**
     * Each selectedLabel caches its option's text when the box is checked, so unchecking removes
     * the same string from selectedShips.
     */
    private String selectedLabel1;
    private String selectedLabel2;
    private String selectedLabel3;
    private String age;
    /**
     * Package-private, unlike the other fields. It holds the checked labels in check order and is
     * sent as the "ships" extra.
     */
    ArrayList<String> selectedShips = new ArrayList<String>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide_relationship;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Holds the label chosen on the age step, or null if the intent carried no "age" extra. It
        // is only passed on.
        age = getIntent().getStringExtra("age");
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
        shipImage1 = (ImageView) findViewById(R.id.iv_guide_ship1);
        shipImage2 = (ImageView) findViewById(R.id.iv_guide_ship2);
        shipImage3 = (ImageView) findViewById(R.id.iv_guide_ship3);
        continueButton = (TextView) findViewById(R.id.tv_continue);
        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        layout3.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        // This follows setOnClickListener, which would otherwise leave continue clickable before
        // any option is checked.
        continueButton.setClickable(false);

        ViewGroup.LayoutParams params = seekBar.getLayoutParams();
        // The bar width is half of the screen width less 50dp. For example, a 1080px screen at 3x
        // density gives (1080 - 150) / 2 = 465px.
        params.width = (ScreenUtils.getScreenWidth(mContext) - DensityUtils.dp2px(mContext, 50.0f)) / 2;
        params.height = DensityUtils.dp2px(mContext, 6.0f);
        seekBar.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (v.getId() == R.id.fl_age_1) {
            // Boxes are independent, so several relationships can be checked at once.
            ageCheckBox1.setChecked(!ageCheckBox1.isChecked());
            if (ageCheckBox1.isChecked()) {
                selectedLabel1 = ageLabel1.getText().toString();
                scaleUp(shipImage1);
                // The label is appended after caching; checking option 3 then option 1 gives
                // [label3, label1].
                selectedShips.add(selectedLabel1);
            } else {
                // remove(Object) takes out the first equal string, so the list keeps one entry per
                // checked box.
                selectedShips.remove(selectedLabel1);
                scaleDown(shipImage1);
            }
        } else if (v.getId() == R.id.fl_age_2) {
            ageCheckBox2.setChecked(!ageCheckBox2.isChecked());
            if (ageCheckBox2.isChecked()) {
                selectedLabel2 = ageLabel2.getText().toString();
                scaleUp(shipImage2);
                selectedShips.add(selectedLabel2);
            } else {
                selectedShips.remove(selectedLabel2);
                scaleDown(shipImage2);
            }
        } else if (v.getId() == R.id.fl_age_3) {
            ageCheckBox3.setChecked(!ageCheckBox3.isChecked());
            if (ageCheckBox3.isChecked()) {
                selectedLabel3 = ageLabel3.getText().toString();
                scaleUp(shipImage3);
                selectedShips.add(selectedLabel3);
            } else {
                selectedShips.remove(selectedLabel3);
                scaleDown(shipImage3);
            }
        } else if (v.getId() == R.id.tv_continue) {
            Intent intent = new Intent(mContext, GuidePreferActivity.class);
            // selectedShips is an ArrayList of strings and is sent as a Serializable extra, read
            // back by GuidePreferActivity under the same key.
            intent.putExtra("ships", selectedShips);
            intent.putExtra("age", age);
            startActivity(intent);
            // The event is logged after startActivity with an empty parameter map, and this screen
            // is not finished.
            EventTracker.getInstance().onKVEvent(ContextHolder.getContext(), "MetU_guide_relationship_continue_click", new HashMap<>());
        }
        // This runs after every click, keeping continue fully opaque and clickable only while some
        // box is checked, and at 0.5 alpha otherwise.
        if (ageCheckBox1.isChecked() || ageCheckBox2.isChecked() || ageCheckBox3.isChecked()) {
            continueButton.setAlpha(1);
            continueButton.setClickable(true);
        } else {
            continueButton.setAlpha(0.5f);
            continueButton.setClickable(false);
        }
    }

    private void scaleDown(View view) {
        // Returns an enlarged image from 110% to normal size around its centre over 300ms.
        ScaleAnimation anim = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(300);
        anim.setFillAfter(true);
        anim.setRepeatCount(0);
        view.startAnimation(anim);
    }

    private void scaleUp(View view) {
        // Enlarges the image to 110% around its centre; fillAfter holds that size while the box
        // stays checked.
        ScaleAnimation anim = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(300);
        anim.setFillAfter(true);
        anim.setRepeatCount(0);
        view.startAnimation(anim);
    }

    // Back sends the app to the home screen instead of leaving the guide.
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The home launcher starts in a new task. This activity is not finished, so the guide
        // resumes here when the app returns.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }
}
