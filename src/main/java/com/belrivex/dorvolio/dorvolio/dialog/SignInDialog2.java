/*
 * Shows a cancelable sign-in notice that displays the count string passed in and closes with a 200
 * ms shrink-and-fade when its continue button is tapped. show and dismiss follow the same animated
 * pattern as the other dialogs: a guard against re-showing and an isDismissing flag that ignores
 * repeat dismiss calls until the exit animation ends. The skip and update listeners can be stored
 * through their setters, but nothing in this class calls them.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.telritix.metu.R;
import com.belrivex.dorvolio.common.util.WindowHelper;

public class SignInDialog2 extends Dialog implements View.OnClickListener {

    private View mContentView;
    /**
     * Text for the tv_num view. It is set only by the String constructor, before init runs.
     */
    private String num;
    private View contentLayout;
    /**
     * Set while the exit animation runs, so a second dismiss during those 200 ms is ignored.
     */
    private boolean isDismissing;

    private SkipListener skipListener;

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public void setSkipListener(SkipListener skipListener) {
        this.skipListener = skipListener;
    }

    private UpdateListener updateListener;

    public SignInDialog2(@NonNull Context context, String num) {
        super(context);

        // Any exception from init is swallowed, so the dialog is still created, but its view
        // fields may then be unset.
        try {
            this.num = num;
            init();
        }catch (Exception e){

        }
    }

    public SignInDialog2(@NonNull Context context, int themeResId) {
        super(context, themeResId);

        try {
            init();
        }catch (Exception e){

        }
    }

    /**
     * This constructor does not call init, so no content view or layout is set up.
     */
    protected SignInDialog2(@NonNull Context context, boolean cancelable,
            @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }

    private void init() {
        // Inflates tomorrow_signin_dialog, writes num into tv_num, and wires tv_continue straight
        // to dismiss(). That button does not go through the double-click check in onClick.
        mContentView =
                LayoutInflater.from(getContext()).inflate(R.layout.tomorrow_signin_dialog, null, false);
        setContentView(mContentView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Unlike the update dialogs, this one is cancelable, so back presses close it through the
        // framework without the exit animation.
        setCancelable(true);
        contentLayout = mContentView.findViewById(R.id.ll_dialog);
        TextView tv = (TextView) mContentView.findViewById(R.id.tv_num);
        tv.setText(num);

        mContentView.findViewById(R.id.tv_continue).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });

    }



    @Override public void onClick(View v) {
        // Taps that ClickUtils reports as fast repeats are ignored. Any other tap closes the
        // dialog with the animation.
        if (ClickUtils.isFastDoubleClick()){
            return;
        }
        dismiss();
    }

    @Override
    public void show() {
        try {
            // An already-showing dialog or a host that WindowHelper reports gone makes show a
            // no-op. Exceptions are swallowed.
            if (isShowing() || WindowHelper.isHostGone(getContext())) {
                return;
            }
            super.show();
            // Scales contentLayout from 80% to 100% about its centre and fades the whole view from
            // 0 to 1, both over 200 ms.
            ScaleAnimation scaleAnimation =
                    new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(200);
            contentLayout.startAnimation(scaleAnimation);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1.0f);
            alphaAnimation.setDuration(200);
            mContentView.startAnimation(alphaAnimation);
        }catch (Exception e){

        }

    }

    @Override
    public void dismiss() {
        dismiss(null);
    }

    /**
     * Starts the shrink-and-fade exit and defers the real Dialog.dismiss to the end of the alpha
     * animation. The runnable, if given, runs after the window is gone.
     */
    public void dismiss(final Runnable runnable) {
        if (isDismissing) {
            return;
        }
        isDismissing = true;
        ScaleAnimation scaleAnimation =
                new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        contentLayout.startAnimation(scaleAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0);
        alphaAnimation.setDuration(200);
        mContentView.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the flag first lets a later show and dismiss cycle on this instance
                // work again.
                isDismissing = false;
                SignInDialog2.super.dismiss();
                if (runnable != null) {
                    runnable.run();
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    public interface SkipListener{
        void onClick();
    }

    public interface UpdateListener{
        void onClick();
    }
}
