/*
 * Shows a non-cancelable prompt with a head image, an auto-playing animation, a charge button and
 * a close button. The constructor that takes a head image builds the view in init(). show() then
 * scales the inner layout up from 80% and fades the whole content in over 200 ms. Tapping charge
 * starts the animated dismiss and opens a PayDialog with the same context and head image, so the
 * pay dialog appears while this one is still fading out. dismiss() waits for the fade-out to end
 * before the real Dialog dismissal, and isDismissing keeps overlapping calls from restarting it.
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
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.belrivex.dorvolio.common.util.ImageLoader;
import com.belrivex.dorvolio.common.util.WindowHelper;

import com.telritix.metu.R;

public class ChatGirlDialog extends Dialog implements View.OnClickListener {

    private View mContentView;

    private ChatDismissListener chatDismissListener;
    private ChatChargeListener chatChargeListener;
    /**
     * True from the start of a dismiss animation until its end, so a second dismiss in that window
     * cannot start another animation.
     */
    private boolean isDismissing;
    /**
     * Image source that ImageLoader loads into iv_head; the same value is passed on to the
     * PayDialog opened from the charge button.
     */
    private String headImg;

    public void setChatDismissListener(ChatDismissListener chatDismissListener) {
        this.chatDismissListener = chatDismissListener;
    }

    public void setChatChargeListener(ChatChargeListener chatChargeListener) {
        this.chatChargeListener = chatChargeListener;
    }

    public ChatGirlDialog(@NonNull Context context, String headImg) {
        super(context);
        this.headImg = headImg;
        // init() reads headImg, so the field must be assigned before this call.
        init();
    }

    public ChatGirlDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The ll_dialog view, which gets the scale animations while mContentView gets the fades.
     */
    private View dialogLayout;

    protected ChatGirlDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    private void init() {

        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_chatmygirl, null, false);
        setContentView(mContentView);
        // A transparent window background leaves only the inflated layout visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Not cancelable, so the back key does not close it; only the close button, the charge
        // button or code calling dismiss() does.
        setCancelable(false);

        dialogLayout = mContentView.findViewById(R.id.ll_dialog);

        ImageLoader.loadImage(((ImageView) mContentView.findViewById(R.id.iv_head))
                , headImg);


        findViewById(R.id.iv_go_charge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Runs right after dismiss() starts the 200 ms fade, not after it ends, so both
                // dialogs are on screen for a moment.
                new PayDialog(getContext(), headImg).show();
            }
        });

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        SimpleDraweeView ivHand = ((SimpleDraweeView) findViewById(R.id.iv_hand));
        ImageLoader.setResourceImageAutoPlay(R.drawable.loading_text, ivHand);
    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }

    }

    @Override
    public void show() {
        try {
            // A repeated show() while visible is ignored, so the entry animation does not restart.
            if (isShowing()) {
                return;
            }

            // When WindowHelper reports the hosting context gone, super.show() is never reached.
            if (WindowHelper.isHostGone(getContext())) {
                return;
            }

            super.show();


            // Pivot 0.5 relative to self scales about the center, from 80% to full size in both
            // axes.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(200);
            dialogLayout.startAnimation(scaleAnimation);

            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(200);
            mContentView.startAnimation(alphaAnimation);
        } catch (Exception e) {
        }
    }


    @Override
    public void dismiss() {
        // The no-argument form takes the animated path with no follow-up action.
        dismiss(null);
    }

    public void dismiss(final Runnable afterDismiss) {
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

        // The listener sits on the alpha animation only; both animations run 200 ms, so its end
        // marks the end of the exit.
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isDismissing = false;
                // Calls Dialog's own dismiss; the overridden dismiss() would start a new fade-out
                // instead of closing the window.
                ChatGirlDialog.super.dismiss();
                if (afterDismiss != null) {
                    // afterDismiss runs only once the window is actually gone.
                    afterDismiss.run();
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    public interface ChatDismissListener {
        void onClick();
    }

    public interface ChatChargeListener {
        void onClick();
    }
}
