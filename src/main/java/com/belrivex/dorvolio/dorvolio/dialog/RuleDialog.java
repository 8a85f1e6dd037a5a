/*
 * Shows a rules dialog with two exits: the got-it button calls the confirm callback and the close
 * icon calls the cancel callback, each before the animated dismiss starts. Callbacks are read at
 * click time, so the setters may be called any time after construction. Each of the three
 * constructors mirrors a Dialog constructor and runs init() with exceptions swallowed. show() and
 * dismiss(Runnable) share a 200 ms scale-and-fade pair.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.telritix.metu.R;
import com.belrivex.dorvolio.common.util.WindowHelper;

public class RuleDialog extends Dialog implements View.OnClickListener {

    private View dialogRoot;
    private View mContentView;
    private boolean isDismissing;
    private ConfirmCallback confirmCallback;
    private ClickCallback cancelCallback;

    /**
     * With null, the got-it button only closes the dialog.
     */
    public void setConfirmCallback(ConfirmCallback confirmCallback) {
        this.confirmCallback = confirmCallback;
    }

    public void setCancelCallback(ClickCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    public RuleDialog(@NonNull Context context) {
        super(context);
        try {
            init();
        } catch (Exception e) {
        }
    }

    public RuleDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        try {
            init();
        } catch (Exception e) {
        }
    }

    /**
     * cancelable and cancelListener go to Dialog, but init() then calls setCancelable(true). A
     * false passed here is therefore replaced.
     */
    protected RuleDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        try {
            init();
        } catch (Exception e) {
        }
    }

    private void init() {
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_matchcard_rule, null, false);
        setContentView(mContentView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back-press and outside-touch cancel go straight to Dialog and skip both callbacks and
        // the close animation.
        setCancelable(true);
        dialogRoot = mContentView.findViewById(R.id.ll_dialog);
        mContentView.findViewById(R.id.tv_gotit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs while the dialog is still fully visible; the close animation starts only
                // after the callback returns.
                if (confirmCallback != null) {
                    confirmCallback.onClick();
                }
                dismiss();
            }
        });
        mContentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same ordering as the got-it button, but with the cancel callback.
                if (cancelCallback != null) {
                    cancelCallback.onClick();
                }
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(ClickUtils.isFastClick()){
            return;
        }
    }

    @Override
    public void show() {
        try {
            if (isShowing()) {
                return;
            }
            if (WindowHelper.isHostGone(getContext())) {
                return;
            }
            // Returns early if already showing or if the host is gone, so the enter animation
            // never replays on a visible dialog. Any exception is swallowed and the dialog may
            // stay hidden.
            super.show();
            ScaleAnimation animation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(200);
            dialogRoot.startAnimation(animation);
            AlphaAnimation animation1 = new AlphaAnimation(0F, 1.0f);
            animation1.setDuration(200L);
            mContentView.startAnimation(animation1);
        } catch (Exception e) {
        }
    }

    @Override
    public void dismiss() {
        dismiss(null);
    }

    public void dismiss(final Runnable onDismissCallback) {
        if (isDismissing) {
            return;
        }
        // Set before the animation, so repeat calls within the 200 ms fade are ignored and the
        // callback runs at most once per close.
        isDismissing = true;
        ScaleAnimation animation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        dialogRoot.startAnimation(animation);
        AlphaAnimation animation1 = new AlphaAnimation(1.0f, 0F);
        animation1.setDuration(200L);
        mContentView.startAnimation(animation1);
        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The flag is reset first so the instance can be reused. The window is removed
                // before the caller's callback runs.
                isDismissing = false;
                RuleDialog.super.dismiss();
                if (onDismissCallback != null) {
                    onDismissCallback.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    public RuleDialog setTitleText(String s){
        return this;
    }

    public RuleDialog setContentText(String s){
        return this;
    }


    public interface ConfirmCallback {
        void onClick();
    }

    public interface ClickCallback {
        void onClick();
    }

}
