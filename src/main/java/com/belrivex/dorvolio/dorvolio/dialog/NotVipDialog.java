/*
 * Shows a non-cancelable prompt built from the signin_not_vip_dialog layout, with a claim button
 * and a close button. Both buttons close the dialog, and claim also asks the service located for
 * DorvolioService to start the VIP activity. show() and dismiss() wrap the platform calls with a
 * 200 ms scale-and-fade animation. dismiss(Runnable) performs the real dismissal and runs its
 * callback only when the fade-out ends. The isDismissing flag spans that animation, so repeated
 * dismiss calls cannot start a second exit.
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
import android.view.animation.ScaleAnimation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.belrivex.dorvolio.common.util.WindowHelper;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.dorvolio.DorvolioService;
import com.belrivex.dorvolio.dorvolio.R;

public class NotVipDialog extends Dialog implements View.OnClickListener {
    /**
     * Inner card (ll_dialog) that scales during show and dismiss, while mContentView, the inflated
     * root, fades; both stay null if init() fails before assigning them.
     */
    private View dialogView;
    private View mContentView;
    private boolean isDismissing;

    /**
     * All three constructors call init(), so each builds the content and sets the click
     * handlers.
     */
    public NotVipDialog(@NonNull Context context) {
        super(context);
        try {
            // Exceptions from init() are swallowed here, so a failed setup still yields a dialog
            // object, holding whichever fields were assigned before the failure.
            init();
        } catch (Exception e) {
        }
    }

    public NotVipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        try {
            init();
        } catch (Exception e) {
        }
    }

    protected NotVipDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        try {
            init();
        } catch (Exception e) {
        }
    }

    private void init() {
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.signin_not_vip_dialog, null, false);
        setContentView(mContentView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable: neither the back key nor an outside touch closes it, so only the two
        // buttons do.
        setCancelable(false);
        dialogView = mContentView.findViewById(R.id.ll_dialog);
        mContentView.findViewById(R.id.tv_claim).setOnClickListener(this);
        mContentView.findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) return;
        if (v.getId() == R.id.tv_claim) {
            // dismiss() only starts the exit animation and returns, so startVipActivity runs while
            // the dialog is still fading out, not after it has closed.
            dismiss();
            ServiceLocator.getService(DorvolioService.class).startVipActivity();
        } else if(v.getId() == R.id.iv_close){
            dismiss();
        }
    }

    @Override
    public void show() {
        try {
            if (isShowing() || WindowHelper.isHostGone(getContext())) {
                return;
            }
            // super.show() must come first so the views are attached before their animations
            // start; both run for 200 ms, the card growing from 80% to 100% about its centre while
            // the whole content fades in.
            super.show();


            // 创建 ScaleAnimation 对象
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // 设置动画时长
            scaleAnimation.setDuration(200);
            dialogView.startAnimation(scaleAnimation);

            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(200);
            mContentView.startAnimation(alphaAnimation);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void dismiss() {
        dismiss(null);
    }

    public void dismiss(final Runnable runnable) {
        // A call made during the exit animation returns here without running its own runnable;
        // only the first caller's runnable runs.
        if (isDismissing) {
            return;
        }
        // With nothing on screen there is nothing to animate, so the platform dismissal and the
        // callback run at once.
        if (!isShowing()) {
            super.dismiss();
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        try {
            isDismissing = true;

            // 创建 ScaleAnimation 对象，实现弹框尺寸缩小效果
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // 设置动画时长
            scaleAnimation.setDuration(200);
            dialogView.startAnimation(scaleAnimation);

            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(200);
            mContentView.startAnimation(alphaAnimation);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isDismissing = false;
                    // The qualified super call reaches Dialog.dismiss() directly; calling
                    // dismiss() here would re-enter this override and start another animation.
                    NotVipDialog.super.dismiss();
                    if (runnable != null) {
                        runnable.run();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } catch (Exception ignored) {
        }
    }
}
