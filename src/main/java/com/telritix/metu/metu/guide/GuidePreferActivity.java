/*
 * Follows the relationship step and shows four body options that can be checked in any
 * combination. It collects the checked labels and forwards them together with the age and
 * relationship choices it received. initViews reads the "ships" list and the "age" string from the
 * launching intent, finds the views and routes all option frames and the continue button to
 * onClick. Each option click toggles its box, adds or removes its label in selectedGuides and
 * animates its image. Continue is then enabled only while at least one box is checked, and it
 * starts GuideSearchActivity with "ships", "guides" and "age".
 */
package com.telritix.metu.metu.guide;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.dynamicload.framework.util.ContextHolder;
import com.telritix.metu.common.analytics.EventTracker;
import com.telritix.metu.common.base.BaseActivity;
import com.telritix.metu.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity is its own click listener, so one onClick handles the four option frames and
 * continue by view id.
 */
public class GuidePreferActivity extends BaseActivity implements View.OnClickListener {
    private ImageView seekBar;
    private TextView ageLabel1;
    private TextView ageLabel2;
    private TextView ageLabel3;
    private TextView ageLabel4;
    private CheckedTextView ageCheckBox1;
    private CheckedTextView ageCheckBox2;
    private CheckedTextView ageCheckBox3;
    private CheckedTextView ageCheckBox4;
    private ImageView bodyImage1;
    private ImageView bodyImage2;
    private ImageView bodyImage3;
    private ImageView bodyImage4;
    private TextView continueButton;
    /**
     * Holds the relationship labels received under "ships". They are not read here and are only
     * passed on to the search screen.
     */
    private ArrayList<String> ships;
    /**
     * Each selectedLabel caches its option's text when the box is checked, so the same string can
     * be removed from selectedGuides when the box is unchecked.
     */
    private String selectedLabel1;
    private String selectedLabel2;
    private String selectedLabel3;
    private String selectedLabel4;
    private String age;
    /**
     * Holds the checked labels in the order they were checked. It starts empty and is sent as the
     * "guides" extra.
     */
    private ArrayList<String> selectedGuides = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide_prefer;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // getSerializableExtra returns null when the launcher sent no "ships" extra.
        ships = (ArrayList<String>) getIntent().getSerializableExtra("ships");
        age = getIntent().getStringExtra("age");
        seekBar = (ImageView) findViewById(R.id.tv_seek_bar);
        ageLabel1 = (TextView) findViewById(R.id.tv_age_1);
        ageLabel2 = (TextView) findViewById(R.id.tv_age_2);
        ageLabel3 = (TextView) findViewById(R.id.tv_age_3);
        ageLabel4 = (TextView) findViewById(R.id.tv_age_4);
        ageCheckBox1 = (CheckedTextView) findViewById(R.id.checkedTextView1);
        ageCheckBox2 = (CheckedTextView) findViewById(R.id.checkedTextView2);
        ageCheckBox3 = (CheckedTextView) findViewById(R.id.checkedTextView3);
        ageCheckBox4 = (CheckedTextView) findViewById(R.id.checkedTextView4);
        FrameLayout layout1 = (FrameLayout) findViewById(R.id.fl_age_1);
        FrameLayout layout2 = (FrameLayout) findViewById(R.id.fl_age_2);
        FrameLayout layout3 = (FrameLayout) findViewById(R.id.fl_age_3);
        FrameLayout layout4 = (FrameLayout) findViewById(R.id.fl_age_4);
        bodyImage1 = (ImageView) findViewById(R.id.iv_guide_body1);
        bodyImage2 = (ImageView) findViewById(R.id.iv_guide_body2);
        bodyImage3 = (ImageView) findViewById(R.id.iv_guide_body3);
        bodyImage4 = (ImageView) findViewById(R.id.iv_guide_body4);
        continueButton = (TextView) findViewById(R.id.tv_continue);
        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        layout3.setOnClickListener(this);
        layout4.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        // This must come after setOnClickListener, which makes the view clickable; otherwise
        // continue would start enabled with nothing checked.
        continueButton.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        // Reports each click to the analytics tracker before dispatching on the view id.
        Tracker.onClick(v);
        if (v.getId() == R.id.fl_age_1) {
            // Boxes here are independent, so checking one does not clear the others.
            ageCheckBox1.setChecked(!ageCheckBox1.isChecked());
            if (ageCheckBox1.isChecked()) {
                selectedLabel1 = ageLabel1.getText().toString();
                scaleUp(bodyImage1);
                // The label is appended in check order; for example, checking option 2 then option
                // 4 gives [label2, label4].
                selectedGuides.add(selectedLabel1);
            } else {
                // remove(Object) drops the first element equal to the cached text. Each box adds
                // once when checked and removes once when unchecked, so the list keeps one entry
                // per checked box.
                selectedGuides.remove(selectedLabel1);
                scaleDown(bodyImage1);
            }
        } else if (v.getId() == R.id.fl_age_2) {
            ageCheckBox2.setChecked(!ageCheckBox2.isChecked());
            if (ageCheckBox2.isChecked()) {
                // Options 2 to 4 animate before reading their label, and that order has no effect
                // on the list.
                scaleUp(bodyImage2);
                selectedLabel2 = ageLabel2.getText().toString();
                selectedGuides.add(selectedLabel2);
            } else {
                selectedGuides.remove(selectedLabel2);
                scaleDown(bodyImage2);
            }
        } else if (v.getId() == R.id.fl_age_3) {
            ageCheckBox3.setChecked(!ageCheckBox3.isChecked());
            if (ageCheckBox3.isChecked()) {
                scaleUp(bodyImage3);
                selectedLabel3 = ageLabel3.getText().toString();
                selectedGuides.add(selectedLabel3);
            } else {
                selectedGuides.remove(selectedLabel3);
                scaleDown(bodyImage3);
            }
        } else if (v.getId() == R.id.fl_age_4) {
            ageCheckBox4.setChecked(!ageCheckBox4.isChecked());
            if (ageCheckBox4.isChecked()) {
                scaleUp(bodyImage4);
                selectedLabel4 = ageLabel4.getText().toString();
                selectedGuides.add(selectedLabel4);
            } else {
                selectedGuides.remove(selectedLabel4);
                scaleDown(bodyImage4);
            }
        } else if (v.getId() == R.id.tv_continue) {
            Intent intent = new Intent(mContext, GuideSearchActivity.class);
            // Both lists are ArrayLists, so they travel as Serializable extras, which the search
            // screen reads back with getSerializableExtra.
            intent.putExtra("ships", ships);
            intent.putExtra("guides", selectedGuides);
            intent.putExtra("age", age);
            startActivity(intent);
            // The event is logged after the next screen starts, with an empty parameter map; this
            // screen is not finished.
            EventTracker.getInstance().onKVEvent(ContextHolder.getContext(), "MetU_guide_body_continue_click", new HashMap<>());
        }
        // This is recomputed after every click, so continue is fully opaque and clickable while
        // any of the four boxes is checked. Otherwise it is at 0.5 alpha and unclickable.
        if (ageCheckBox1.isChecked() || ageCheckBox2.isChecked() || ageCheckBox3.isChecked() || ageCheckBox4.isChecked()) {
            continueButton.setAlpha(1);
            continueButton.setClickable(true);
        } else {
            continueButton.setAlpha(0.5f);
            continueButton.setClickable(false);
        }
    }

    private void scaleDown(View view) {
        // Returns the view from 110% to normal size around its centre over 300ms. It is only
        // called on an image that scaleUp enlarged.
        ScaleAnimation anim = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(300);
        anim.setFillAfter(true);
        anim.setRepeatCount(0);
        view.startAnimation(anim);
    }

    private void scaleUp(View view) {
        // Grows the view to 110% around its centre, and fillAfter keeps it enlarged while its box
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
        // The home launcher is started in a new task. This activity remains in its own task, so
        // returning to the app shows this step again.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }
}
