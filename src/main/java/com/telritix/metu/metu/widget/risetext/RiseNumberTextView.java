/*
 * A TextView that counts up from 0 to a target over a set duration using a ValueAnimator.
 * setEndInt selects integer mode 1, while setEndValue and setEndDecimal select mode 2, which shows
 * the value with two decimals rounded down. Each of these setters resets the start to 0. start
 * launches an animation only when none is running. On the final frame, the state returns to
 * STOPPED and the OnEndListener fires. A single static DecimalFormat is shared by every instance.
 */
package com.telritix.metu.metu.widget.risetext;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class RiseNumberTextView extends AppCompatTextView implements RiseNumberListener {

	private static final int STOPPED = 0;

    private static final int RUNNING = 1;

    /**
     * RUNNING from start until the update whose fraction reaches 1, which blocks overlapping start
     * calls.
     */
    private int animationState;

    private float startValue;

    private float endValue;

    private long duration = 1000;

    /**
     * 1 runs animateInteger and any other value runs animateDecimal; the constructors default to
     * 2.
     */
    private int animationMode;

    /**
     * Shared by all instances, and getDecimalFormat reapplies the rounding and the pattern on
     * every call, so the last pattern requested wins.
     */
    private static DecimalFormat decimalFormat;

    private boolean useDecimalFormat = true;

    private OnEndListener endListener;

    /**
     * The largest value with 1 to 10 digits; the last entry is Integer.MAX_VALUE, so the scan in
     * digitCount stops for any int.
     */
    static final int[] DIGIT_LIMITS = new int[]{9, 99, 999, 9999, 99999, 999999,
            9999999, 99999999, 999999999, 2147483647};

    public static DecimalFormat getDecimalFormat(final String pattern) {
        if (decimalFormat == null) {
            decimalFormat = new DecimalFormat();
        }
        // FLOOR rounding makes 3.999 with pattern "##0.00" show as 3.99, never 4.00.
        decimalFormat.setRoundingMode(RoundingMode.FLOOR);
        decimalFormat.applyPattern(pattern);
        return decimalFormat;
    }

    public RiseNumberTextView(final Context context) {
        super(context);
        animationState = STOPPED;
        animationMode = 2;
        endListener = null;
    }

	public RiseNumberTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        animationState = STOPPED;
        animationMode = 2;
        endListener = null;
	}

    public RiseNumberTextView(final Context context, final AttributeSet attrs,
                              final int defStyle) {
        super(context, attrs, defStyle);
        animationState = STOPPED;
        animationMode = 2;
        endListener = null;
	}

	public boolean isRunning() {
		return (animationState == RUNNING);
	}

    private void animateDecimal() {
        final ValueAnimator number = ValueAnimator.ofFloat(startValue,
                endValue);
        number.setDuration(duration);
        number.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                if (useDecimalFormat) {
                    // The animated Float is turned into text and parsed back to a double for
                    // formatting.
                    setText(getDecimalFormat("##0.00").format(Double.parseDouble(
                            animation.getAnimatedValue().toString())));
                    if (animation.getAnimatedValue().toString()
                            .equalsIgnoreCase(endValue + "")) {
                        setText((getDecimalFormat("##0.00").format(Double.parseDouble(endValue+""))));
                    }
                } else {
                    setText(getDecimalFormat("##0.00").format(Double.parseDouble(
                            animation.getAnimatedValue().toString())));
                    if (animation.getAnimatedValue().toString()
                            .equalsIgnoreCase(endValue + "")) {
                        setText(getDecimalFormat("##0.00").format(Double.parseDouble(endValue+"")));
                    }
                }
                // Completion is detected in the update callback itself: the final frame has a
                // fraction of 1, which resets the state and notifies the listener.
                if (animation.getAnimatedFraction() >= 1f) {
                    animationState = STOPPED;
                    if (endListener != null) {
                        endListener.onEnd();
                    }
                }
            }
        });
        number.start();
    }

    private void animateInteger() {
        // The float bounds are cast to int, so 12.7 becomes 12; values set through setEndInt are
        // exact.
        final ValueAnimator number = ValueAnimator.ofInt((int) startValue,
                (int) endValue);
        number.setDuration(duration);
        number.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(final ValueAnimator animation) {
                setText(animation.getAnimatedValue().toString());
                if (animation.getAnimatedFraction() >= 1f) {
                    animationState = STOPPED;
                    if (endListener != null) {
                        endListener.onEnd();
                    }
                }
            }
        });
        number.start();
    }

	/**
	 * For example, with x = 150: 150 exceeds 9 and 99 but not 999, so the index stops at 2 and the
	 * result is 3. Any x of 9 or below, including 0 and negatives, gives 1.
	 */
	static int digitCount(final int x) {
        int index;
        for (index = 0; x > DIGIT_LIMITS[index]; index++)
            ;
        return (index + 1);
    }

	@Override
    protected void onFinishInflate() {
        super.onFinishInflate();
	}

    @Override
	public void start() {
        // A start call during a run is ignored; the running animator keeps the bounds and duration
        // it was built with.
        if (!isRunning()) {
            animationState = RUNNING;
            if (animationMode == 1) {
                animateInteger();
            } else {
                animateDecimal();
            }
        }
	}

    @Override
    public RiseNumberTextView setEndValue(final float value,
                                          final boolean formatDecimal) {
        // formatDecimal is stored in useDecimalFormat, and the next start again counts up from 0.
        endValue = value;
        useDecimalFormat = formatDecimal;
        animationMode = 2;
        startValue = 0f;
        return this;
    }

    @Override
    public RiseNumberTextView setEndDecimal(final float value) {
        // Prints the value to standard output before storing it.
        System.out.println(value);
        endValue = value;
        animationMode = 2;
        startValue = 0f;
        return this;
    }

    @Override
    public RiseNumberTextView setEndInt(final int value) {
        // Integer mode makes animateInteger show plain digits with no grouping or decimals.
        endValue = value;
        animationMode = 1;
        startValue = 0f;
        return this;
    }

    @Override
    public RiseNumberTextView setDuration(long value) {
        // Milliseconds, defaulting to 1000, and read only when the next animation is built.
        duration = value;
        return this;
    }

    @Override
    public void setOnEnd(final OnEndListener listener) {
        endListener = listener;
    }

    /**
     * Called once per animation, on its final frame.
     */
    public static interface OnEndListener {

		void onEnd();
    }
}
