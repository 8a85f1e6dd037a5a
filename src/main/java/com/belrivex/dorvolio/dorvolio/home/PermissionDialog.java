/*
 * Shows a permission prompt that cannot be cancelled, with a confirm text and a close icon, and
 * animates its card in and out. Construction inflates the layout and sends clicks from both views
 * to one handler. show() scales and fades the card in and logs a view event, while dismiss() plays
 * the reverse animation and closes the window only when the fade ends. Confirm only notifies the
 * registered listener, so the dialog stays open until close is tapped or the host calls dismiss.
 */
package com.belrivex.dorvolio.dorvolio.home;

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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.util.WindowHelper;
import com.belrivex.dorvolio.dorvolio.R;

public class PermissionDialog extends Dialog implements View.OnClickListener {

    private View mContentView;
    private View dialogLayout;

    TextView tvConfirm;
    ImageView closeIcon;
    /**
     * Set while the exit animation runs so that repeated dismiss calls start no second animation;
     * it is cleared when the fade ends.
     */
    private boolean isDismissing;

    private ConfirmListener confirmListener;
    private CloseListener closeListener;

    /**
     * All three constructors inflate the layout and wire the clicks.
     */
    public PermissionDialog(@NonNull Context context) {
        super(context);
        init();
    }

    public PermissionDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    protected PermissionDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init() {
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.dateu_permission_dialog, null, false);
        setContentView(mContentView);
        // A transparent window background lets the layout's own card shape show instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside touches do not close it; only the close icon or a dismiss call
        // does.
        setCancelable(false);

        dialogLayout = mContentView.findViewById(R.id.ll_dialog);

        tvConfirm = mContentView.findViewById(R.id.tv_confirm);
        closeIcon = mContentView.findViewById(R.id.iv_close);

        closeIcon.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);

    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface ConfirmListener {
        void onClick();
    }

    public interface CloseListener {
        void onClick();
    }

    @Override
    public void onClick(View v) {
        // Returns early when ClickUtils reports a fast repeat click, so neither action runs for
        // that tap.
        if (ClickUtils.isFastDoubleClick()) return;
        // Confirm does not dismiss; the listener decides what follows.
        if (v.equals(tvConfirm) && confirmListener != null) {
            confirmListener.onClick();
        }
        if (v.equals(closeIcon)) {
            dismiss();
        }
    }


    @Override
    public void show() {
        // Nothing is shown or logged a second time while already showing, or when
        // WindowHelper.isHostGone is true for the context.
        if (isShowing() || WindowHelper.isHostGone(getContext()))
            return;

        // The window is shown first so the views are attached before their animations start.
        super.show();

        // The card grows from 80% to full size around its center over 200 ms with a slight
        // overshoot, while the whole content fades in alongside it.
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                0.8f, 1f, 0.8f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setInterpolator(new OvershootInterpolator());
        dialogLayout.startAnimation(scaleAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(200);
        mContentView.startAnimation(alphaAnimation);

        //统计开始展示
        EventTracker.getInstance().onKVEvent(getContext(), "Dorvolio_permission_view", null);
    }

    @Override
    public void dismiss() {
        // Routes every plain dismiss, including the one from the close icon, through the animated
        // path.
        dismiss(null);
    }

    public void dismiss(Runnable runnable) {
        if (isDismissing) {
            return;
        }

        isDismissing = true;
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1f, 0.8f, 1f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setInterpolator(new AnticipateInterpolator());
        dialogLayout.startAnimation(scaleAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(200);
        mContentView.startAnimation(alphaAnimation);
        // The listener sits on the fade, which runs as long as the scale, so the window is removed
        // only after both finish.
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isDismissing = false;
                // Calls Dialog.dismiss directly, because the overridden dismiss() would go back
                // through dismiss(Runnable) and start the exit animation again.
                PermissionDialog.super.dismiss();
                // The callback runs after the window is gone, so it sees the dialog already
                // closed.
                if (runnable != null) {
                    runnable.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
