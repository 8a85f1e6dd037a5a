/*
 * Keeps a number moving in a TextView: it first counts up from 0 to a random target over five
 * seconds, then, through the given Handler, repeatedly waits 1.5 s and animates the shown value by
 * a small random step over one second. Each step reads its start value back from the TextView's
 * text, so that text is the only state carried between steps. When a step fires while the view is
 * off screen, the chain pauses until the view is attached again and then resumes after a fresh 1.5
 * s delay.
 */
package com.belrivex.dorvolio.dorvolio.helper;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import java.util.Random;

public class RandomCounterAnimator {
    public static void animateRandomCount(TextView textView, Handler handler) {
        Random random=new Random();
        // nextInt(4953) gives 0..4952, the modulo folds that into 0..2607, and adding 2346 puts
        // the target in 2346..4953; for example a draw of 3000 gives 392 + 2346 = 2738.
        int randomNum = random.nextInt(4953) % (2608) + 2346;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, randomNum);
        valueAnimator.setDuration(5000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (textView != null) {
                    textView.setText(animation.getAnimatedValue().toString());
                }
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Ending the first count hands over to the delayed step chain, which keeps
                // rescheduling itself from each step's end.
                scheduleNextAnimation(textView, handler);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        valueAnimator.start();
    }

    private static void scheduleNextAnimation(TextView textView, Handler handler) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (textView.getWindowToken() == null) {
                    // Not on screen: wait until the view is attached again before the next step.
                    textView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {
                            // Removing the listener first makes it fire once, so each reattach
                            // restarts a single chain rather than one more for every earlier
                            // detach.
                            v.removeOnAttachStateChangeListener(this);
                            scheduleNextAnimation(textView, handler);
                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                        }
                    });
                    return;
                }
                Random random=new Random();
                // The draw is 0..19 and the modulo keeps it there; even values are negated below,
                // so a step is 0, a drop of an even 2..18, or a rise of an odd 1..19.
                int randomNum = random.nextInt(20) % 21;
                if(randomNum%2==0){
                    randomNum=-randomNum;
                }
                // The text must still hold a plain integer, as these animators write it; any other
                // text makes parseInt throw inside the Runnable.
                int i = Integer.parseInt(textView.getText().toString());
                // For example, text 2738 with a draw of 7 animates to 2745, while a draw of 4
                // becomes -4 and animates to 2734.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(i, i+randomNum);
                valueAnimator.setDuration(1000);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if(textView != null){
                            textView.setText(animation.getAnimatedValue().toString());
                        }
                    }
                });

                valueAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        scheduleNextAnimation(textView, handler);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                valueAnimator.start();
            }
        }, 1500);
    }
}
