/*
 * Shows a notice dialog with a close icon and a got-it button; each click calls its optional
 * callback and then starts the animated dismiss. All three constructors mirror Dialog's and build
 * the view through init() with exceptions swallowed. show() plays a 200 ms scale-up and fade-in
 * after attaching the window. dismiss(Runnable) plays the reverse and only then removes the window
 * and runs the given callback.
 */
package com.belrivex.dorvolio.dorvolio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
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

public class TomorrowDialog extends Dialog implements View.OnClickListener {

    private View dialogRoot;
    private View mContentView;
    private boolean isDismissing;
    private ConfirmCallback confirmCallback;
    private long time = 1000 * 60;
    Handler countdownHandler = new Handler(Looper.getMainLooper());
    private ClickCallback cancelCallback;

    public void setConfirmCallback(ConfirmCallback confirmCallback) {
        this.confirmCallback = confirmCallback;
    }

    /**
     * Read at click time, so this may be set after construction. With null, the close icon only
     * dismisses.
     */
    public void setCancelCallback(ClickCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    public TomorrowDialog(@NonNull Context context) {
        super(context);
        try {
            init();
        } catch (Exception e) {
        }
    }

    public TomorrowDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        try {
            init();
        } catch (Exception e) {
        }
    }

    /**
     * init() calls setCancelable(true) after Dialog applies the cancelable argument, so the dialog
     * ends up cancelable whatever is passed.
     */
    protected TomorrowDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        try {
            init();
        } catch (Exception e) {
        }
    }

    private void init() {
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_matchcard_tomorrow, null, false);
        setContentView(mContentView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A back-press cancel uses Dialog's own path and calls neither callback nor the close
        // animation.
        setCancelable(true);
        dialogRoot = mContentView.findViewById(R.id.ll_dialog);
        mContentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the close animation begins, so the dialog is still on
                // screen while it executes.
                if (cancelCallback != null) {
                    cancelCallback.onClick();
                }
                dismiss();
            }
        });
        mContentView.findViewById(R.id.tv_gotit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as the close icon: the confirm callback first, then the 200 ms close.
                if (confirmCallback != null) {
                    confirmCallback.onClick();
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
            // A repeated show() does nothing. An Activity that is finishing or destroyed gets no
            // dialog.
            if (isShowing()) {
                return;
            }
            if (WindowHelper.isHostGone(getContext())) {
                return;
            }
            // Attaches the window before animating: the root scales from 80% to 100% about its
            // center while the content fades from 0 to 1 over 200 ms.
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
        // Guards against a second close while the fade is running. Without it, each extra call
        // would restart the animation and queue another real dismiss and callback.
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
                // Clearing the flag lets the same instance close again after a later show(). The
                // superclass dismiss runs before the callback, so the callback sees the dialog
                // already removed.
                isDismissing = false;
                TomorrowDialog.super.dismiss();
                if (onDismissCallback != null) {
                    onDismissCallback.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    public TomorrowDialog setTitleText(String s){
        return this;
    }

    public TomorrowDialog setContentText(String s){
        return this;
    }


    public interface ConfirmCallback {
        void onClick();
    }

    public interface ClickCallback {
        void onClick();
    }

}
