/*
 * Asks the user to confirm a delete with two buttons, and calls the DeleteConfirmListener only for
 * the start button. Every constructor runs init(), which inflates the layout and wires both
 * buttons to this class's onClick. Either button first starts the animated dismiss. show() and
 * dismiss() use a 200 ms scale and fade pair, and the real window dismissal waits for the fade-out
 * to end.
 */
package io.agora.openlive.dialog;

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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quvideo.vivashow.library.commonutils.ClickUtils;

import com.telritix.metu.R;
import com.belrivex.dorvolio.common.util.WindowHelper;

public class DeleteDialog extends Dialog implements View.OnClickListener {

    private View mContentView;
    /**
     * onClick compares the clicked view to this field and to endButton to tell confirm from
     * cancel.
     */
    TextView startButton;
    TextView endButton;
    /**
     * Optional; while it is null, the start button only closes the dialog.
     */
    private DeleteConfirmListener confirmListener;
    /**
     * Set while the exit animation runs so that overlapping dismiss calls are ignored.
     */
    private boolean isDismissing;

    public void setConfirmListener(DeleteConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public DeleteDialog(@NonNull Context context) {
        super(context);
        init();
    }

    public DeleteDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    private View dialogLayout;

    protected DeleteDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }


    private void init() {

        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_delete, null, false);
        setContentView(mContentView);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Not cancelable, so the back key leaves it open and one of the two buttons must be used.
        setCancelable(false);

        dialogLayout = mContentView.findViewById(R.id.ll_dialog);

        startButton = (TextView) mContentView.findViewById(R.id.dialog_button_start);
        endButton = (TextView) mContentView.findViewById(R.id.dialog_button_end);
        startButton.setOnClickListener(this);
        endButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks that ClickUtils reports as a fast double click are dropped, so a quick second tap
        // cannot confirm twice.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }

        if (view.equals(startButton)) {
            // dismiss() only starts the 200 ms fade, so the listener below runs while the dialog
            // is still visible.
            dismiss();
            if (confirmListener != null) {
                confirmListener.onClick();
            }
        } else if (view.equals(endButton)) {
            // The end button closes the dialog without notifying anyone.
            dismiss();
        }

    }

    @Override
    public void show() {
        // Repeated calls while visible return here and do not replay the entry animation.
        if (isShowing()) {
            return;
        }

        if (WindowHelper.isHostGone(getContext())) {
            return;
        }

        // This method has no try block, so an exception from super.show() or the animations
        // reaches the caller.
        super.show();


        // Scales the inner layout about its center from 80% to full size while the whole content
        // fades in.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        dialogLayout.startAnimation(scaleAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(200);
        mContentView.startAnimation(alphaAnimation);

    }


    @Override
    public void dismiss() {
        dismiss(null);
    }

    public void dismiss(final Runnable afterDismiss) {
        // A call made during the fade-out returns here, and its afterDismiss is dropped, not
        // queued.
        if (isDismissing) {
            return;
        }
        isDismissing = true;

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        dialogLayout.startAnimation(scaleAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(200);
        mContentView.startAnimation(alphaAnimation);

        // The window is removed only when this fade ends. isDismissing is cleared first so that a
        // later show and dismiss cycle works again.
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isDismissing = false;
                DeleteDialog.super.dismiss();
                if (afterDismiss != null) {
                    afterDismiss.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }


    public interface DeleteConfirmListener {
        void onClick();
    }
}
