/*
 * A rating dialog with five checkboxes that behave as stars. Tapping box n checks boxes 0 through
 * n and unchecks the rest, so the checked set is always a prefix. On submit, onClick counts the
 * checked children of ratingContainer: fewer than five dismisses and opens feedback, while five
 * calls the confirm callback and sets hadClickGoGpKey. Cancel only calls the cancel callback. show
 * and dismiss animate with the same 200 ms scale and fade, and isDismissing guards the exit.
 */
package com.belrivex.dorvolio.dorvolio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.dynamicload.framework.util.AppContextHolder;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.util.WindowHelper;
import com.belrivex.dorvolio.dorvolio.ActivityLauncher;
import com.belrivex.dorvolio.dorvolio.R;

public class RatingDialog extends Dialog implements View.OnClickListener {
    private View mContentView;
    private View dialogContainer;
    /**
     * Exposed publicly so callers can restyle or relabel the buttons and the rating row.
     */
    public TextView cancelView;
    public TextView submitView;
    public LinearLayout ratingContainer;
    private CancelCallback cancelListener;
    private ConfirmCallback confirmListener;
    /**
     * Set while the exit animation runs; cleared at its end or by a dismiss while not showing.
     */
    private boolean isDismissing;

    public void setConfirmListener(ConfirmCallback confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setCancelListener(CancelCallback cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Every constructor calls init() after super, so the views exist before any caller touches the
     * public fields.
     */
    public RatingDialog(@NonNull Context context) {
        super(context);
        init();
    }

    public RatingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    protected RatingDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init() {
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_gogp, null, false);
        setContentView(mContentView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps do not close the dialog. It closes only on a sub-five
        // submit or when code calls dismiss.
        setCancelable(false);
        dialogContainer = mContentView.findViewById(R.id.ll_dialog);
        cancelView = (TextView) mContentView.findViewById(R.id.tv_cancel);
        submitView = (TextView) mContentView.findViewById(R.id.tv_submit);

        cancelView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        // onClick casts each child of R.id.ll to CheckBox, so that container must hold only the
        // five checkboxes.
        ratingContainer = (LinearLayout) mContentView.findViewById(R.id.ll);
        CheckBox checkbox0 = (CheckBox) mContentView.findViewById(R.id.checkbox0);
        CheckBox checkbox1 = (CheckBox) mContentView.findViewById(R.id.checkbox1);
        CheckBox checkbox2 = (CheckBox) mContentView.findViewById(R.id.checkbox2);
        CheckBox checkbox3 = (CheckBox) mContentView.findViewById(R.id.checkbox3);
        CheckBox checkbox4 = (CheckBox) mContentView.findViewById(R.id.checkbox4);
        // One star: only checkbox0 is checked, giving a count of 1 on submit.
        checkbox0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CheckBox toggles itself before the listener runs; forcing true here means
                // tapping an already-checked star never unchecks it.
                checkbox0.setChecked(true);
                checkbox1.setChecked(false);
                checkbox2.setChecked(false);
                checkbox3.setChecked(false);
                checkbox4.setChecked(false);
            }
        });
        checkbox1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkbox0.setChecked(true);
                checkbox1.setChecked(true);
                checkbox2.setChecked(false);
                checkbox3.setChecked(false);
                checkbox4.setChecked(false);
            }
        });
        checkbox2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkbox0.setChecked(true);
                checkbox1.setChecked(true);
                checkbox2.setChecked(true);
                checkbox3.setChecked(false);
                checkbox4.setChecked(false);
            }
        });
        checkbox3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkbox0.setChecked(true);
                checkbox1.setChecked(true);
                checkbox2.setChecked(true);
                checkbox3.setChecked(true);
                checkbox4.setChecked(false);
            }
        });
        // Five stars: all boxes are checked, giving a count of 5, the only value that takes the
        // confirm branch.
        checkbox4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkbox0.setChecked(true);
                checkbox1.setChecked(true);
                checkbox2.setChecked(true);
                checkbox3.setChecked(true);
                checkbox4.setChecked(true);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        if (view.equals(submitView)) {
            // Example: a tap on checkbox2 leaves three boxes checked, so count is 3, which is ≤ 4
            // and goes to feedback; with no tap, count is 0.
            int count = 0;
            for(int i = 0 ; i < ratingContainer.getChildCount() ; i++){
                CheckBox checkBox = (CheckBox)ratingContainer.getChildAt(i);
                if(checkBox.isChecked()){
                    count++;
                }
            }
            // fewer than five stars leads to feedback instead of the store
            if(count <= 4){
                dismiss();
                // Feedback opens with argument 1 while the exit animation is still playing.
                ActivityLauncher.startFeedbackActivity(1);
            }else{
                // The five-star branch does not dismiss; the caller's confirm listener must close
                // the dialog if needed. The preference is written after the callback returns.
                if (confirmListener != null) {
                    confirmListener.onClick();
                }
                PrefUtils.putBoolean(AppContextHolder.getContext(), PreferenceKeys.hadClickGoGpKey,true);
            }
        } else if (view.equals(cancelView)) {
            // Cancel does not dismiss either; because the dialog is not cancelable, the listener
            // has to close it.
            if (cancelListener != null) {
                cancelListener.onClick();
            }

        }
    }

    /**
     * Skips showing when already visible or when the host activity is finishing or destroyed.
     * Exceptions are swallowed, so show never throws.
     */
    @Override
    public void show() {
        try {
            if (isShowing()) {
                return;
            }
            if (WindowHelper.isHostGone(getContext())) {
                return;
            }
            super.show();
            ScaleAnimation animation = new ScaleAnimation(0.8f, 1, 0.8f, 1f, 1, 0.5f, 1, 0.5f);
            animation.setDuration(200);
            dialogContainer.startAnimation(animation);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(200);
            mContentView.startAnimation(alphaAnimation);

        } catch (Exception e) {

        }
    }

    @Override
    public void dismiss() {
        dismiss(null);

    }

    /**
     * When showing, plays a 200 ms shrink and fade-out, and the real dismiss happens only when the
     * fade ends. When not showing, it dismisses at once.
     * isDismissing makes repeat calls during the animation no-ops.
     */
    public void dismiss(final Runnable runnable) {
        if (!isShowing()) {
            // Clearing the flag here stops a flag left true by an animation that never reached its
            // end from blocking later dismiss calls.
            isDismissing = false;
            super.dismiss();
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        if (isDismissing) {
            return;
        }
        isDismissing = true;
        ScaleAnimation animation = new ScaleAnimation(1f, 0.8f, 1f, 0.8f, 1, 0.5f, 1, 0.5f);
        animation.setDuration(200);
        dialogContainer.startAnimation(animation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(200);
        mContentView.startAnimation(alphaAnimation);
        // The listener sits on the fade; both animations last 200 ms, so the real dismiss follows
        // the visible exit.
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Cleared before super.dismiss so that a later show then dismiss cycle animates
                // again.
                isDismissing = false;
                RatingDialog.super.dismiss();
                if (runnable != null) {
                    runnable.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    public interface ConfirmCallback {

        void onClick();


    }


    public interface CancelCallback {

        void onClick();

    }
}
