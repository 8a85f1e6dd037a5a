/*
 * Plays a searching animation, fades in three images one after another and counts a number up from
 * zero, then reveals the start button. initViews reads "ships", "guides" and "age" from the intent
 * and shows them through the looping tip view. The counter animator runs for 5000ms, and its end
 * listener calls showStartButton, so the button only appears once counting is over. Tapping the
 * button calls the home navigator, sets the static talkStarted flag, finishes this activity and
 * logs an event.
 */
package com.telritix.metu.metu.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.dynamicload.framework.util.ContextHolder;
import com.quvideo.vivashow.library.commonutils.ScreenUtils;
import com.telritix.metu.common.analytics.EventTracker;
import com.telritix.metu.common.base.BaseActivity;
import com.telritix.metu.common.image.ImageLoader;
import com.telritix.metu.common.widget.CamdyImageView;
import com.telritix.metu.R;
import com.telritix.metu.metu.MineNavigator;
import com.telritix.metu.metu.widget.LooperTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class GuideSearchActivity extends BaseActivity implements View.OnClickListener {

    private CamdyImageView backgroundImage;
    private ImageView webpImage1;
    private ImageView webpImage2;
    private ImageView webpImage3;
    private LooperTextView tipLooper;
    private TextView numberText;
    private TextView startButton;
    private ArrayList<String> ships;
    private ArrayList<String> guides;
    private String age;
    /**
     * Static, so its value outlives this activity. It is only set here, to true, when the start
     * button is tapped.
     */
    public static boolean talkStarted;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide_search;
    }

    @Override
    protected void initViews() {
        super.initViews();
        ships = (ArrayList<String>) getIntent().getSerializableExtra("ships");
        guides = (ArrayList<String>) getIntent().getSerializableExtra("guides");
        age = getIntent().getStringExtra("age");
        numberText = (TextView) findViewById(R.id.tv_number);
        tipLooper = (LooperTextView) findViewById(R.id.looptext);
        startButton = (TextView) findViewById(R.id.tv_continue);
        backgroundImage = (CamdyImageView) findViewById(R.id.iv_webp_bg);
        webpImage1 = (ImageView) findViewById(R.id.iv_webp_1);
        webpImage2 = (ImageView) findViewById(R.id.iv_webp_2);
        webpImage3 = (ImageView) findViewById(R.id.iv_webp_3);
        startButton.setOnClickListener(this);

        ViewGroup.LayoutParams params = backgroundImage.getLayoutParams();
        // Width and height both take the screen width, so the background is square; for example,
        // 1080 x 1080px.
        params.width = ScreenUtils.getScreenWidth(mContext);
        params.height = ScreenUtils.getScreenWidth(mContext);
        backgroundImage.setLayoutParams(params);

        // Loads the searching drawable animation into the square background view.
        ImageLoader.loadAnimation(R.drawable.animation_searching, backgroundImage, 3);
        // The images fade in 800, 2400 and 4000ms after initViews, in the order 3, 2, 1, each
        // 1600ms apart. The last fade starts 1000ms before the counter ends.
        webpImage3.postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeInView(webpImage3);
            }
        }, 800);
        webpImage2.postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeInView(webpImage2);
            }
        }, 2400);
        webpImage1.postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeInView(webpImage1);
            }
        }, 4000);

        // Counts up to a random number between 402 and 899.
        int sample = new Random().nextInt(899) % 498 + 402;
        // nextInt(899) yields 0 to 898, and modulo 498 folds that to 0 to 497 before 402 is added.
        // For example, 600 % 498 = 102 gives 504.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, sample);
        valueAnimator.setDuration(5000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (numberText != null) {
                    // Each update writes the current animated integer as text, so the display
                    // steps from 0 up to sample across the 5000ms.
                    numberText.setText(animation.getAnimatedValue().toString());
                }
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The start button appears only once the count reaches its end value.
                showStartButton();
            }
        });
        valueAnimator.start();
        // The tip list order is age, then every relationship label, then every body label; one
        // age, two ships and one guide give four tips.
        List list = new ArrayList();
        list.add(age);
        list.addAll(ships);
        list.addAll(guides);
        tipLooper.setTipList(list);
    }

    private void fadeInView(View view) {
        // The view is made visible before the 200ms fade from alpha 0 to 1. Without fillAfter, it
        // ends at its normal opacity.
        view.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(200);
        view.startAnimation(alphaAnimation);
    }

    private void showStartButton() {
        startButton.setVisibility(View.VISIBLE);
        // Scales the button from zero to full size around its centre over 500ms, and fillAfter
        // keeps the final frame.
        ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(500);
        anim.setFillAfter(true);
        anim.setRepeatCount(0);
        startButton.startAnimation(anim);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (v.getId() == R.id.tv_continue) {
            // openHome runs before the flag is set and openHomeTab with index 1 runs after it.
            // finish then closes this screen before the event is logged.
            MineNavigator.openHome(mActivity);
            talkStarted = true;
            MineNavigator.openHomeTab(mActivity, 1);
            finish();
            EventTracker.getInstance().onKVEvent(ContextHolder.getContext(), "MetU_guide_start_talking_click", new HashMap<>());
        }
    }

    // Back sends the app to the home screen instead of leaving the guide.
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The home launcher is started in a new task. This activity stays in its task unfinished,
        // so the search screen shows again when the app returns.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }
}
