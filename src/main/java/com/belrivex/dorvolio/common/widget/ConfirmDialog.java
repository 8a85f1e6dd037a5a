/*
 * Builds a non-cancelable confirmation dialog with a title, a description and two text buttons,
 * which the caller fills and reveals through the setters before calling show(). Every constructor
 * runs init(), so the view fields are set before any setter uses them. All clicks pass through
 * onClick(): the start button only runs its callback and leaves the dialog open, while the end
 * button dismisses first and then runs its callback. Both show() and dismiss() animate the
 * container and the content view over 200 ms, and the window is removed only when the fade-out
 * ends.
 */
package com.belrivex.dorvolio.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.telritix.metu.R;
import com.belrivex.dorvolio.common.util.WindowHelper;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    TextView titleView,descriptionView,startButton,endButton;
    private View mContentView, dialogContainer;
    private OnStartClickListener startListener;
    private OnEndClickListener endListener;

    public interface OnStartClickListener {
        void onClick();
    }

    /**
     * Sets the label from a string resource and makes the start button visible; the listener is
     * stored even when the button is null, and a null listener makes clicks on the button do
     * nothing.
     */
    public void setStartButton(int startButtonTextId, OnStartClickListener listener) {
        if(startButton!=null){
            startButton.setText(startButtonTextId);
            startButton.setVisibility(View.VISIBLE);
        }
        this.startListener = listener;
    }

    public interface OnEndClickListener {
        void onClick();
    }

    public void setEndButton(int endButtonTextId, OnEndClickListener listener) {
        if(endButton!=null){
            endButton.setText(endButtonTextId);
            endButton.setVisibility(View.VISIBLE);
        }

        this.endListener = listener;
    }

    public ConfirmDialog(@NonNull Context context) {
        super(context);
        init();
    }



    public ConfirmDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    protected ConfirmDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init() {
        mContentView = LayoutInflater.from(this.getContext()).inflate(R.layout.dateu_dialog, null, false);
        setContentView(mContentView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With cancel turned off, the back key and touches outside do not close the dialog, so it
        // closes only through dismiss(), for example from the end button.
        setCancelable(false);
        dialogContainer = mContentView.findViewById(R.id.ll_dialog);

        titleView =(TextView)mContentView.findViewById(R.id.dialog_title);
        descriptionView =(TextView)mContentView.findViewById(R.id.dialog_des);
        startButton =(TextView)mContentView.findViewById(R.id.dialog_button_start);
        endButton =(TextView)mContentView.findViewById(R.id.dialog_button_end);

        startButton.setOnClickListener(this);
        endButton.setOnClickListener(this);
    }

    public void setTitle(String text){
        titleView.setText(text);
        titleView.setVisibility(View.VISIBLE);
    }
    /**
     * Overrides the Dialog version so a resource title goes into the layout's own title view
     * rather than the window title.
     */
    @Override
    public void setTitle(int text){
        titleView.setText(text);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setDescription(String text){
        descriptionView.setText(text);
        descriptionView.setVisibility(View.VISIBLE);

    }

    public void setDescription(Spanned spanned){
        descriptionView.setText(spanned);
        descriptionView.setVisibility(View.VISIBLE);

    }
    public void setDescription(int text){
        descriptionView.setText(text);
        descriptionView.setVisibility(View.VISIBLE);

    }




    @Override
    public void onClick(View v) {
        // When ClickUtils.isFastClick() reports true, the tap is dropped, so neither button's
        // callback runs for it.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v.equals(startButton)) {
            if (startListener != null) {
                startListener.onClick();
            }
        } else if (v.equals(endButton)) {
            // dismiss() only starts the fade-out, so the end callback runs while the dialog is
            // still on screen.
            dismiss();
            if (endListener != null) {
                endListener.onClick();
            }
        }
    }

    @Override
    public void show() {
        // Skipping when the dialog is already showing avoids restarting the entrance animation,
        // and skipping when WindowHelper.isHostGone reports true keeps super.show() from running.
        if (isShowing() || WindowHelper.isHostGone(getContext())) {
            return;
        }
        super.show();
        // Scales the container from 80% to full size about its centre (pivot 0.5 of its own size),
        // so a 300 px-wide box grows from 240 px to 300 px.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1f, 0.8f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        dialogContainer.startAnimation(scaleAnimation);

        AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
        alphaAnim.setDuration(200);
        mContentView.startAnimation(alphaAnim);
    }

    @Override
    public void dismiss() {
        dismiss(null);
    }

    public void dismiss(final Runnable onDismissListener) {
        // A dialog that is not on screen has nothing to animate, so the window is dismissed and
        // the callback run at once.
        if (!isShowing()) {
            super.dismiss();
            if (onDismissListener != null) {
                onDismissListener.run();
            }
            return;
        }
        // A second call during the fade-out returns here, so only the first call's callback runs.
        if (isDismissing) {
            return;
        }
        isDismissing = true;
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.8f, 1f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        dialogContainer.startAnimation(scaleAnimation);

        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        alphaAnim.setDuration(200);
        mContentView.startAnimation(alphaAnim);
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation anim) {

            }

            @Override
            public void onAnimationEnd(Animation anim) {
                isDismissing = false;
                // Calls Dialog.dismiss() directly, because this class's dismiss() would start
                // another animation instead of closing the window.
                ConfirmDialog.super.dismiss();
                if (onDismissListener != null) {
                    onDismissListener.run();
                }
            }
        });
    }

    /**
     * Stays true from the start of the exit animation until onAnimationEnd, which lets
     * dismiss(Runnable) ignore repeat calls in between.
     */
    private boolean isDismissing;
    /**
     * Changes only the label; unlike setStartButton, it does not make the button visible or change
     * its listener.
     */
    public void setStartButtonText(String s) {
        if(startButton!=null){
            startButton.setText(s);
        }
    }

    public void setEndButtonText(String s) {
        if(endButton!=null){
            endButton.setText(s);
        }
    }
}
