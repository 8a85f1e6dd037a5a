/*
 * Runs an onboarding sequence across three panels. The talking panel has scrolling image rows and
 * a drifting count, the search panel counts up to a random match number, and the match panel ends
 * the guide. afterInject starts three self-reposting marquee runnables on handler and the count-up
 * in setNum; when the count-up ends it hands off to an endless drift loop on mRepeatHandler.
 * Tapping continue calls showSearch, and when its animator ends it schedules the match panel and
 * then guideFinish, by tap or by timer. The shared flags isAnimationCancel and hadDown let hiding,
 * cancelling and finishing stop pending callbacks, and guideFinish and onDestroy clear the
 * handlers.
 */
package com.belrivex.dorvolio.dorvolio.guide;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dynamicload.framework.util.AppContextHolder;
import com.quvideo.vivashow.library.commonutils.ScreenUtils;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.base.BaseFragment;
import com.belrivex.dorvolio.common.util.ImageLoader;
import com.belrivex.dorvolio.common.widget.CamdyImageView;
import com.telritix.metu.R;
import com.belrivex.dorvolio.dorvolio.home.HomeActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.Random;

/**
 * 引导页面介绍
 */

public class DorvolioGuideTalkingFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Each row pairs two images that scroll together, offset from each other, as set up in the
     * runnables below.
     */
    private ImageView mImageViewOne0, mImageViewOne1;
    private ImageView mImageViewTwo0, mImageViewTwo1;
    private ImageView mImageViewThree0, mImageViewThree1;

    private TextView mTvNumber;
    private TextView mTvContinue;
    private TextView mTvMatchNum;

    private View rootView;
    public long aLong;
    /**
     * Holds only the search count-up animator, so onHiddenChanged and onDestroy can cancel it; the
     * local animators in setNum and startAnimationRepeat are not kept here.
     */
    public ValueAnimator valueAnimator;
    /**
     * Shown in order: talking first, search after continue is tapped, then match after the search
     * count ends.
     */
    View  mParentTalking, mParentSearch, mParentMatch;
    CamdyImageView webpBg;

    Handler timehandler = new Handler(Looper.getMainLooper());


    /**
     * Duration in milliseconds of one marquee pass; each runnable reposts itself after the same
     * interval, so a new pass starts as the old one ends.
     */
    public static final int time = 20000;

    @Override
    protected int getLayoutId() {
        return R.layout.guide_talking;
    }



    @Override
    protected void afterInject(View rootView) {
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        this.rootView = rootView;
        mImageViewOne0 = (ImageView) rootView.findViewById(R.id.iv_one0);
        mImageViewOne1 = (ImageView) rootView.findViewById(R.id.iv_one1);

        mImageViewTwo0 = (ImageView) rootView.findViewById(R.id.iv_two0);
        mImageViewTwo1 = (ImageView) rootView.findViewById(R.id.iv_two1);

        mImageViewThree0 = (ImageView) rootView.findViewById(R.id.iv_three0);
        mImageViewThree1 = (ImageView) rootView.findViewById(R.id.iv_three1);

        mTvNumber = (TextView) rootView.findViewById(R.id.tv_number);
        mTvContinue = (TextView) rootView.findViewById(R.id.tv_continue);

        mTvMatchNum = (TextView) rootView.findViewById(R.id.tv_match_num);


        mParentTalking = rootView.findViewById(R.id.parent_talking);
        mParentSearch = rootView.findViewById(R.id.parent_search);
        mParentMatch = rootView.findViewById(R.id.parent_perfect_match);

        // All three marquee rows start together on handler and then keep looping on their own.
        handler.post(runnable);
        handler.post(runnable1);
        handler.post(runnable2);
        setNum();
        mTvContinue.setOnClickListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding before the guide has finished resets to the talking panel and sets
        // isAnimationCancel so a pending match reveal exits. Once hadDown is set, hiding leaves
        // the panels as they are.
        if (hidden && !hadDown){
            mParentTalking.setVisibility(View.VISIBLE);
            mParentSearch.setVisibility(View.GONE);
            mParentMatch.setVisibility(View.GONE);
            isAnimationCancel = true;
            if (valueAnimator != null){
                // Cancel runs onAnimationCancel, which sets the flag, and then onAnimationEnd,
                // which returns early because of it.
                valueAnimator.cancel();
            }
        }
    }

    private void setNum(){
        // nextInt(4953) gives 0 to 4952 and the modulo folds that to 0 to 2607, so num falls in
        // 2346 to 4953. For example, a draw of 3000 becomes 392, so num is 2738.
        int initRandom = new Random().nextInt(4953);
        initRandom%=2608;
        int num = 2341 + 5 + initRandom;
        ValueAnimator animator = ValueAnimator.ofInt(0, num);
        animator.setDuration(5000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mTvNumber!=null) {
                    mTvNumber.setText(animation.getAnimatedValue().toString());
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the end of this first count-up starts the drift loop; after that the loop
                // re-arms itself.
                startAnimationRepeat();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    private void startAnimationRepeat(){
        mRepeatHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // nextInt(20) already lies in 0 to 19, so the modulo 21 leaves it unchanged. Even
                // draws are negated, giving steps of 0, -2 … -18 or +1, +3 … +19; for example, 6
                // gives -6 and 7 gives +7.
                int random = new Random().nextInt(20);
                int random1 = random%21;
                if (random1%2==0){
                    random1 = -random1;
                }
                // Reads the value back from the text view, so each step starts from the last frame
                // written; the text must hold a plain integer for parseInt.
                int cur = Integer.parseInt(mTvNumber.getText().toString());
                ValueAnimator valueAnimator = ValueAnimator.ofInt(cur, cur+random1);
                valueAnimator.setDuration(1000);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (mTvNumber!=null) {
                            mTvNumber.setText(animation.getAnimatedValue().toString());
                        }
                    }
                });
                valueAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Stops re-arming once the guide has finished or the fragment's view is
                        // gone; guideFinish also clears mRepeatHandler to drop a step already
                        // queued.
                        if (!hadDown && getView() != null) {
                            startAnimationRepeat();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                valueAnimator.start();
            }
        },1500);
    }

    /**
     * Queues the 1500 ms drift steps; cleared in guideFinish and onDestroy.
     */
    private Handler mRepeatHandler = new Handler();

    /**
     * Queues the marquee passes and the match-reveal and auto-finish delays, so clearing it stops
     * all of them at once.
     */
    public Handler handler = new Handler();
    public Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Offsets are fractions of each view's own width, and only x changes. The first image
            // moves from -0.5 to 1.5 widths and the second from -2.5 to -0.5, so they stay two
            // widths apart and the second ends where the first starts. Linear interpolation keeps
            // the speed constant across restarts.
            TranslateAnimation mAnimation0 = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -0.5f, Animation.RELATIVE_TO_SELF, 1.5f,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            mAnimation0.setInterpolator(new LinearInterpolator());
            mAnimation0.setDuration(time);


            TranslateAnimation mAnimation1 = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -2.5f, Animation.RELATIVE_TO_SELF, -0.5f,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            mAnimation1.setInterpolator(new LinearInterpolator());
            mAnimation1.setDuration(time);

            mImageViewOne0.startAnimation(mAnimation0);
            mImageViewOne1.startAnimation(mAnimation1);
            // Reposts itself, so the row loops until handler is cleared.
            handler.postDelayed(runnable, time);
        }
    };


    public Runnable runnable1 = new Runnable() {

        @Override
        public void run() {
            // Mirrors the first row with the signs flipped, so this row scrolls the other way.
            TranslateAnimation mAnimation0 = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, -1.5f,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            mAnimation0.setInterpolator(new LinearInterpolator());
            mAnimation0.setDuration(time);


            TranslateAnimation mAnimation1 = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 2.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            mAnimation1.setInterpolator(new LinearInterpolator());
            mAnimation1.setDuration(time);

            mImageViewTwo0.startAnimation(mAnimation0);
            mImageViewTwo1.startAnimation(mAnimation1);
            handler.postDelayed(runnable1, time);
        }
    };


    public Runnable runnable2 = new Runnable() {

        @Override
        public void run() {
            // Same offsets as the first row, so the third row moves in step with it.
            TranslateAnimation mAnimation0 = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -0.5f, Animation.RELATIVE_TO_SELF, 1.5f,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            mAnimation0.setInterpolator(new LinearInterpolator());
            mAnimation0.setDuration(time);


            TranslateAnimation mAnimation1 = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -2.5f, Animation.RELATIVE_TO_SELF, -0.5f,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            mAnimation1.setInterpolator(new LinearInterpolator());
            mAnimation1.setDuration(time);

            mImageViewThree0.startAnimation(mAnimation0);
            mImageViewThree1.startAnimation(mAnimation1);
            handler.postDelayed(runnable2, time);
        }
    };

    @Override
    public void onClick(View v) {
        // Only the continue button has this listener.
        if (v.equals(mTvContinue)){
            mParentTalking.setVisibility(View.GONE);
            mParentSearch.setVisibility(View.VISIBLE);
            showSearch();
            clickBehavior();
        }

    }

    private void clickBehavior(){
        // Logs the start-talking tap with no extra parameters.
        EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_home_starttalking_click", null);
    }

    private void showSearch(){
        // Reset here so a search started after an earlier hide is not blocked by the flag that
        // hide left set.
        isAnimationCancel = false;
        final TextView tv_number = (TextView) rootView.findViewById(R.id.tv_search_number);
        final CamdyImageView iv_bg = (CamdyImageView) rootView.findViewById(R.id.iv_webp_bg);
        webpBg = iv_bg;
        final ImageView iv_1 = (ImageView) rootView.findViewById(R.id.iv_webp_1);
        final ImageView iv_2 = (ImageView) rootView.findViewById(R.id.iv_webp_2);
        final ImageView iv_3 = (ImageView) rootView.findViewById(R.id.iv_webp_3);
        // Makes the background a square as wide as the screen.
        ViewGroup.LayoutParams params = iv_bg.getLayoutParams();
        params.width = ScreenUtils.getScreenWidth(mContext);
        params.height = ScreenUtils.getScreenWidth(mContext);
        iv_bg.setLayoutParams(params);
        // Plays the searching animation three times.
        ImageLoader.setResourceImageLoopCount(R.drawable.animation_searching, iv_bg, 3);
        // The result images appear in reverse order, 1600 ms apart, each fading in through
        // showWebP. These are posted on the views, so clearing handler does not cancel them.
        iv_3.postDelayed(new Runnable() {
            @Override
            public void run() {
                showWebP(iv_3);
            }
        },800);
        iv_2.postDelayed(new Runnable() {
            @Override
            public void run() {
                showWebP(iv_2);
            }
        },2400);
        iv_1.postDelayed(new Runnable() {
            @Override
            public void run() {
                showWebP(iv_1);
            }
        },4000);
        // nextInt(899) gives 0 to 898, the modulo folds that to 0 to 497, and adding 402 puts the
        // match count in 402 to 899. For example, a draw of 600 becomes 102 and then 504.
        int weiHead = new Random().nextInt(899);
        weiHead%=498;
        weiHead+=402;
        // A final copy, so the delayed reveal shows the same number the count ended on.
        final int matchNumber = weiHead;
        valueAnimator = ValueAnimator.ofInt(0, matchNumber);
        valueAnimator.setDuration(5000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (tv_number!=null) {
                    tv_number.setText(animation.getAnimatedValue().toString());
                }
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Needed because cancel also ends the animator; without the check, a cancelled
                // search would still schedule the match panel.
                if (isAnimationCancel){
                    return;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because a hide can arrive during the one-second delay
                        // after the count ends.
                        if (isAnimationCancel){
                            return;
                        }
                        mTvMatchNum.setText(String.valueOf(matchNumber));
                        mParentSearch.setVisibility(View.GONE);
                        mParentMatch.setVisibility(View.VISIBLE);
                        // 200 to 299, multiplied by 10 below, so the match panel finishes on its
                        // own after 2000 to 2990 ms unless tapped first.
                        int randomTime = new Random().nextInt(100) + 200;
                        mParentMatch.setClickable(true);
                        // A tap and the timer both call guideFinish. The first to run clears
                        // handler, which drops the pending timer, and turns off clicks on the
                        // panel.
                        mParentMatch.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                guideFinish();
                            }
                        });
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                guideFinish();
                            }
                        },randomTime * 10);
                    }
                },1000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isAnimationCancel = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.start();

    }

    /**
     * Set when the search animator is cancelled or the fragment is hidden early; the reveal
     * callbacks read it to abandon the sequence.
     */
    private boolean isAnimationCancel = false;


    /**
     * Set once guideFinish runs; it stops the drift loop and keeps onHiddenChanged from resetting
     * the panels.
     */
    private boolean hadDown;

    private void guideFinish(){
        // Does nothing unless the match panel is showing, so the guide cannot end from an earlier
        // panel.
        if (mParentMatch.getVisibility()!= View.VISIBLE){
            return;
        }
        hadDown = true;
        mParentMatch.setClickable(false);
        HomeActivity.hasShownGuide = true;
        // Switches the host to tab 0; the cast requires the host activity to be HomeActivity.
        if (getActivity()!=null) {
            ((HomeActivity) getActivity()).switchTab(0);
        }
        // Clearing the handlers stops the marquee loops, any queued drift step and the pending
        // auto-finish timer.
        mRepeatHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        timehandler.removeCallbacksAndMessages(null);
        // webpBg is assigned in showSearch, the only path in this class that makes the match panel
        // visible.
        webpBg.clearAnimation();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        timehandler.removeCallbacksAndMessages(null);
        // Cancelling fires onAnimationCancel, so a reveal still waiting on handler would also
        // exit.
        if (valueAnimator != null){
            valueAnimator.cancel();
        }
        mRepeatHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
    }


    private void showWebP(final View imageView){
        // Made visible first so the 200 ms fade from transparent is seen.
        imageView.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(200);
        imageView.startAnimation(alphaAnimation);
    }
}
