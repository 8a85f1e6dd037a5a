/*
 * Modal confirm dialog that shows the user's own avatar beside another avatar, with a message and
 * two buttons. Callers fill it through chained setters and register listeners for the buttons.
 * Because it is not cancelable, the back key does not close it, so it closes through the cancel
 * button or through code calling dismiss(). The ensure button only notifies its listener and
 * leaves the dialog open, while the cancel button starts the dismissal and then notifies. show()
 * and dismiss() run 200 ms scale-and-fade animations, and isDismissing blocks repeated dismissals.
 */
package com.belrivex.dorvolio.dorvolio.dialog;

import android.app.Dialog;
import android.content.Context;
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
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.ImageLoader;
import com.belrivex.dorvolio.common.util.WindowHelper;
import com.belrivex.dorvolio.common.widget.RadiusImageView;
import com.belrivex.dorvolio.dorvolio.R;

public class MatchDialog extends Dialog implements View.OnClickListener {
    private OnEnsureClickListener ensureListener;
    private OnCancelClickListener cancelListener;
    private View dialogContainer;
    private View mContentView;
    public RadiusImageView mineAvatar;
    public RadiusImageView anchorAvatar;
    TextView contentText;
    TextView ensureText;
    TextView cancelText;
    private boolean isDismissing;

    public void setEnsureListener(OnEnsureClickListener listener) {
        this.ensureListener = listener;
    }

    public void setCancelListener(OnCancelClickListener listener) {
        this.cancelListener = listener;
    }

    public MatchDialog(@NonNull Context context) {
        super(context);
        // Failures in init() are swallowed, so the view fields may stay null. setEnsureText and
        // setCancelText check for that, and show() catches exceptions.
        try {
            init();
        } catch (Exception e) {

        }
    }

    public MatchDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        try {
            init();
        } catch (Exception e) {

        }
    }

    protected MatchDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        try {
            init();
        } catch (Exception e) {

        }
    }

    private void init() {
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.match_dialog, null, false);
        setContentView(mContentView);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setCancelable(false);

        dialogContainer = mContentView.findViewById(R.id.ll_dialog);
        contentText = mContentView.findViewById(R.id.tv_content);
        ensureText = mContentView.findViewById(R.id.tv_ensure);
        cancelText = mContentView.findViewById(R.id.tv_cancel);
        ensureText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        mineAvatar = findViewById(R.id.iv_avatar_mine);
        anchorAvatar = findViewById(R.id.iv_avatar_anchor);
    }

    public MatchDialog setAnchorAvatar(String imageUrl) {
        ImageLoader.loadImage(anchorAvatar, imageUrl);
        // Also loads the user's own avatar from the stored registration, which needs its userInfo
        // to be present.
        ImageLoader.loadImage(mineAvatar, UserStore.getRegister(getContext()).userInfo.headImg);
        return this;
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps are dropped before either button is handled.
        if (ClickUtils.isFastDoubleClick())
            return;
        if (v.equals(ensureText)){
            if (ensureListener!=null)
                ensureListener.onClick();
        }else if (v.equals(cancelText)){
            // The cancel listener runs right away, during the close animation, not after the
            // dialog is gone.
            dismiss();
            if (cancelListener!=null)
                cancelListener.onClick();
        }
    }

    @Override
    public void show() {
        try {
            // Does nothing if already showing, or if the host activity is finishing or destroyed.
            if (isShowing() || WindowHelper.isHostGone(getContext())) {
                return;
            }
            super.show();
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(200);
            dialogContainer.startAnimation(scaleAnimation);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(200);
            mContentView.startAnimation(alphaAnimation);
        } catch (Exception e) {

        }
    }

    @Override
    public void dismiss() {
        dismiss(null);
    }

    public void dismiss(Runnable next) {
        if (isDismissing) {
            return;
        }
        // A dialog that is not showing has nothing to animate, so it is dismissed and next runs at
        // once.
        if (!isShowing()) {
            super.dismiss();
            if (next != null)
                next.run();
            return;
        }
        isDismissing = true;
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        dialogContainer.startAnimation(scaleAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(200);
        mContentView.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isDismissing = false;
                // The real dismissal, and next, happen only after the 200 ms fade ends.
                MatchDialog.super.dismiss();
                if (next != null)
                    next.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public MatchDialog setEnsureText(String text) {
        if (ensureText != null)
            ensureText.setText(text);
        return this;
    }

    public MatchDialog setCancelText(String text) {
        if (cancelText != null)
            cancelText.setText(text);
        return this;
    }

    public MatchDialog setContent(String content) {
        contentText.setText(content);
        contentText.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Callback for the ensure button. The dialog does not close itself on that tap, so the
     * listener decides what happens next.
     */
    public interface OnEnsureClickListener {
        void onClick();
    }

    public interface OnCancelClickListener {
        void onClick();
    }
}
