/*
 * Shows a non-cancelable dialog with two buttons whose taps are passed to listeners the caller
 * supplies. Each constructor calls init(), which inflates the layout, clears the window background
 * and routes both buttons through this class's onClick. onClick drops fast repeat taps, identifies
 * which button was tapped and calls the matching listener. The dialog does not close itself on a
 * tap, so it stays open unless a listener or other code calls dismiss(). The entrance uses an
 * overshoot scale and the exit uses an anticipate scale, and the window closes only when the
 * fade-out ends.
 */
package com.belrivex.dorvolio.dorvolio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.telritix.metu.R;
import com.belrivex.dorvolio.common.util.WindowHelper;

public class DeleteAlbumDialog extends Dialog implements View.OnClickListener {
    private OnStartButtonClickListener startButtonListener;
    private OnEndButtonClickListener endButtonListener;
    private TextView startButton;
    private TextView endButton;
    private View layoutDialog;
    private View mContentView;

    public void setEndButtonListener(OnEndButtonClickListener endButtonListener) {
        this.endButtonListener = endButtonListener;
    }

    public void setStartButtonListener(OnStartButtonClickListener startButtonListener) {
        this.startButtonListener = startButtonListener;
    }

    public DeleteAlbumDialog(@NonNull Context context) {
        super(context);
        // init() runs here without a try block, so an inflation or lookup failure propagates to
        // the caller.
        init();
    }

    /**
     * Like the single-argument constructor, this one calls init() to set the content view and
     * button listeners.
     */
    public DeleteAlbumDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    protected DeleteAlbumDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init() {
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.delete_album_dialog, null, false);
        setContentView(mContentView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With cancel disabled, back presses and outside touches do nothing, so a listener has to
        // call dismiss() to close the dialog.
        setCancelable(false);
        layoutDialog = mContentView.findViewById(R.id.ll_dialog);
        startButton = (TextView) mContentView.findViewById(R.id.dialog_button_start);
        endButton = (TextView) mContentView.findViewById(R.id.dialog_button_end);
        // Both buttons use this dialog as their listener, and onClick tells them apart by
        // reference.
        startButton.setOnClickListener(this);
        endButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A tap that falls within ClickUtils' double-click window is dropped, so a quick double
        // tap does not invoke a listener twice.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }

        // View does not override equals, so this is an identity check; a view that is neither
        // button falls through and nothing happens.
        if (v.equals(endButton)) {
            // If no listener is set, the tap is consumed with no effect.
            if (endButtonListener != null) {
                endButtonListener.onClick();
            }

        } else if (v.equals(startButton)) {
            if (startButtonListener != null) {
                startButtonListener.onClick();
            }
        }
    }

    @Override
    public void show() {
        // Returns without showing if already visible or the host activity is finishing or
        // destroyed.
        if (isShowing() || WindowHelper.isHostGone(getContext())) {
            return;
        }
        super.show();
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1f, 0.8f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        // The overshoot makes the box grow slightly past full size before it settles at 100%.
        scaleAnimation.setInterpolator(new OvershootInterpolator());
        layoutDialog.startAnimation(scaleAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1f);
        alphaAnimation.setDuration(200);
        mContentView.startAnimation(alphaAnimation);
    }

    @Override
    public void dismiss() {
        dismiss(null);
    }

    /**
     * Starts the 200 ms exit and calls super.dismiss() only in onAnimationEnd, then runs
     * dismissEndAction if it is non-null; repeat calls during the exit return early and their
     * actions are not run.
     */
    public void dismiss(final Runnable dismissEndAction) {
        if (isDismissing) {
            return;
        }
        isDismissing = true;
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.8f, 1f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        // The anticipate curve first moves slightly the wrong way, growing a little above 100%,
        // before it shrinks to 80%.
        scaleAnimation.setInterpolator(new AnticipateInterpolator());
        layoutDialog.startAnimation(scaleAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0);
        alphaAnimation.setDuration(200);
        mContentView.startAnimation(alphaAnimation);
        // Set just after startAnimation but before the first frame is drawn, so the end callback
        // is still delivered.
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reset before closing so that the dialog can be shown and animated out again.
                isDismissing = false;
                DeleteAlbumDialog.super.dismiss();
                if (dismissEndAction != null) {
                    dismissEndAction.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * True only while the exit animation is running.
     */
    private boolean isDismissing;

    /**
     * Caller callbacks for the two buttons; they take no arguments because the dialog reports only
     * which button was tapped.
     */
    public interface OnStartButtonClickListener {
        void onClick();
    }

    public interface OnEndButtonClickListener {
        void onClick();
    }
}
