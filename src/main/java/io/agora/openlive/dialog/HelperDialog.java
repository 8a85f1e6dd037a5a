/*
 * Shows a cancelable prompt with a head image, a charge button that opens a PayDialog, and a close
 * button. Only the constructor that takes a head image calls init(), which inflates the layout,
 * loads the image and wires both buttons. show() then plays a 200 ms scale-up and fade-in. Every
 * dismissal, including a cancel from the back key, goes through the overridden dismiss(). That
 * method fades the content out first and removes the window when the fade ends.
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

import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.belrivex.dorvolio.common.util.ImageLoader;
import com.belrivex.dorvolio.common.util.WindowHelper;

import com.telritix.metu.R;

public class HelperDialog extends Dialog implements View.OnClickListener {

    private View mContentView;
    private HelperChargeListener chargeListener;
    private HelperDismissListener dismissListener;
    /**
     * Guards the 200 ms exit animation so that a second dismiss during it is ignored.
     */
    private boolean isDismissing;
    /**
     * Loaded into iv_head and handed unchanged to the PayDialog that the charge button opens.
     */
    private String headImg;

    public void setChargeListener(HelperChargeListener confirmListener) {
        this.chargeListener = confirmListener;
    }

    public void setDismissListener(HelperDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public HelperDialog(@NonNull Context context, String headImg) {
        super(context);
        this.headImg = headImg;
        // init() reads headImg, so it has to run after the assignment above.
        init();
    }

    public HelperDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    private View dialogLayout;

    protected HelperDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    private void init() {

        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_helpermygirl, null, false);
        setContentView(mContentView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Cancelable: the back key calls cancel(), which Dialog routes through dismiss(), so the
        // same fade-out plays.
        setCancelable(true);

        // ll_dialog receives the scale animations, while the whole content view receives the
        // fades.
        dialogLayout = mContentView.findViewById(R.id.ll_dialog);

        ImageLoader.loadImage(((ImageView) mContentView.findViewById(R.id.iv_head))
                , headImg);

        findViewById(R.id.iv_go_charge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // The PayDialog is shown as soon as this dialog's fade-out begins, so the two
                // overlap for up to 200 ms.
                new PayDialog(getContext(), headImg).show();
            }
        });

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }

    }

    @Override
    public void show() {
        // Any exception while showing is caught and dropped, so the dialog simply stays hidden.
        try {
            // Already visible: returning here keeps the entry animation from restarting.
            if (isShowing()) {
                return;
            }

            if (WindowHelper.isHostGone(getContext())) {
                return;
            }

            super.show();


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
        dismiss(null);
    }

    public void dismiss(final Runnable afterDismiss) {
        // Only the first call during a fade-out does anything; later ones return without touching
        // the animation.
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

        // Attached to the fade, which lasts as long as the scale, so it fires when the whole exit
        // has finished.
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isDismissing = false;
                // Dialog's own dismiss is called directly, because this.dismiss() would only begin
                // another fade-out.
                HelperDialog.super.dismiss();
                if (afterDismiss != null) {
                    afterDismiss.run();
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    public interface HelperDismissListener {
        void onClick();
    }

    public interface HelperChargeListener {
        void onClick();
    }
}
