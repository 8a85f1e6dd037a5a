/*
 * Shows a confirmation dialog that cannot be cancelled, with a content text and one ensure button.
 * Clicking the button animates the dialog out and then calls the confirm callback. Callers set the
 * texts with the chainable setEnsureText and setContentText after construction, then call show.
 * Unlike the other dialogs, its dismiss has no isShowing branch and starts the exit animation
 * whenever no exit is already running.
 */
package com.belrivex.dorvolio.dorvolio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.telritix.metu.R;
import com.belrivex.dorvolio.common.util.WindowHelper;

public class FreeCallDialog extends Dialog implements View.OnClickListener {
    private View mContentView;
    private View dialogLayout;
    /**
     * Package-private views set in init. They stay null if init failed.
     */
    TextView contentText;
    TextView ensureText;
    private boolean isDismissing;
    private FreeCallDialog.ConfirmCallback confirmCallback;
    private FreeCallDialog.CancelCallback cancelCallback;

    public interface ConfirmCallback {
        void onClick();
    }
    public interface CancelCallback {
        void onClick();
    }

    public void setConfirmCallback(FreeCallDialog.ConfirmCallback confirmCallback) {
        this.confirmCallback = confirmCallback;
    }
    public void setCancelCallback(FreeCallDialog.CancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    /**
     * Uses the default dialog theme, not MyDialogStyle. Every constructor builds the views,
     * and init errors are swallowed.
     */
    public FreeCallDialog(@NonNull Context context) {
        super(context);
        try {
            init();
        } catch (Exception e) {

        }
    }

    public FreeCallDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        try {
            init();
        } catch (Exception e) {

        }
    }

    protected FreeCallDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        try {
            init();
        } catch (Exception e) {

        }
    }


    private void init() {
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.freecall_dialog, null, false);
        setContentView(mContentView);
        Window window = getWindow();
        // A ColorDrawable of 0 is fully transparent ARGB, so only the layout's own card is
        // visible.
        window.setBackgroundDrawable(new ColorDrawable(0));
        // The back key cannot cancel this dialog, so the ensure button or code has to close it.
        setCancelable(false);
        dialogLayout = mContentView.findViewById(R.id.ll_dialog);
        contentText = (TextView) mContentView.findViewById(R.id.tv_content);
        ensureText = (TextView) mContentView.findViewById(R.id.tv_ensure);
        // Only ensureText is routed to this class's onClick, which is why onClick checks just that
        // view.
        ensureText.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The fast-click guard drops rapid repeat taps before the view is checked.
        if (ClickUtils.isFastClick()) return;
        if (v.equals(ensureText)) {
            // dismiss only starts the exit animation, so the confirm callback runs while the
            // dialog is still fading out, not after it has closed.
            dismiss();
            if (confirmCallback != null) {
                confirmCallback.onClick();
            }
        }
    }

    @Override
    public void show() {
        try {

            if (isShowing()) return;
            if (WindowHelper.isHostGone(getContext())) return;

            super.show();
            // Grows the card from 80% around its centre while the root fades in, both over 200 ms.
            ScaleAnimation anim = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(200);
            dialogLayout.startAnimation(anim);
            AlphaAnimation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(200);
            mContentView.startAnimation(animation);
        } catch (Exception e) {

        }


    }

    @Override
    public void dismiss() {
        dismiss(null);
    }

    /**
     * Every call that passes the isDismissing guard starts the exit animations, and closing waits
     * for the fade to end. dialogLayout is used directly, so init must have succeeded.
     */
    public void dismiss(final Runnable dismissAction) {
        if (isDismissing) return;
        isDismissing = true;
        ScaleAnimation anim = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(200);
        dialogLayout.startAnimation(anim);
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(200);
        mContentView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isDismissing = false;
                // Calls Dialog.dismiss directly. this.dismiss would return early because
                // isDismissing was just cleared to false only for the guard, or would start
                // another animation.
                FreeCallDialog.super.dismiss();
                if (dismissAction != null) {
                    dismissAction.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    public FreeCallDialog setEnsureText(String str) {
        // Null-checked so it can be called without a successful init. setContentText has no such
        // check and needs a successful init.
        if (ensureText!=null) {
            ensureText.setText(str);
        }
        return this;
    }

    /**
     * Also forces the view visible, whatever visibility the layout gave it.
     */
    public FreeCallDialog setContentText(String str) {
        contentText.setText(str);
        contentText.setVisibility(View.VISIBLE);
        return this;
    }
}
