/*
 * Shows a countdown dialog whose three text views are refreshed from
 * TimeFormatter.toCountdownParts every 100 ms until the remaining time runs out, then closes
 * itself. The ticking Runnable is posted to a main-looper Handler inside init(), which the
 * constructor calls, so the countdown starts at construction rather than at show(). show() and
 * dismiss(Runnable) play a 200 ms scale-and-fade in or out. Pending ticks are cleared only when
 * the closing fade ends.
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
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.belrivex.dorvolio.common.util.TimeFormatter;
import com.belrivex.dorvolio.common.util.WindowHelper;
import com.telritix.metu.R;

public class CountdownDialog extends Dialog implements View.OnClickListener {

    private View dialogRoot;
    private View mContentView;
    private ConfirmCallback confirmCallback;
    private ClickCallback cancelCallback;
    private boolean isDismissing;
    /**
     * Remaining time in milliseconds. The default is overwritten by the constructor before init()
     * reads it.
     */
    private long time = 1000 * 60;
    /**
     * Bound to the main looper, so each tick runs on the UI thread and can set the TextViews
     * directly.
     */
    Handler countdownHandler = new Handler(Looper.getMainLooper());

    public void setConfirmCallback(ConfirmCallback confirmCallback) {
        this.confirmCallback = confirmCallback;
    }

    public void setCancelCallback(ClickCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    /**
     * The time argument is in seconds: passing 90 stores 90 * 1000 = 90000 ms.
     */
    public CountdownDialog(@NonNull Context context, long time) {
        super(context);
        this.time = time * 1000;
        // Any exception from init() is caught and dropped, so the constructor always returns.
        // Views that init() had not reached stay null.
        try {
            init();
        } catch (Exception e) {
        }
    }

    private void init() {
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_matchcard_time, null, false);
        setContentView(mContentView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(true);
        dialogRoot = mContentView.findViewById(R.id.ll_dialog);
        mContentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mContentView.findViewById(R.id.tv_gotit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView minView = mContentView.findViewById(R.id.tv_min);
        TextView sView = mContentView.findViewById(R.id.tv_s);
        TextView s_sView = mContentView.findViewById(R.id.tv_s_s);
        // Renders the start value at once, so the views are filled before the first tick. A result
        // whose size is not three leaves the views unchanged.
        List<String> strings = TimeFormatter.toCountdownParts(time);
        if(strings.size() == 3){
            minView.setText(strings.get(0));
            sView.setText(strings.get(1));
            s_sView.setText(strings.get(2));
        }
        // Counts down in 100 ms steps and closes the dialog once the time has run out
        countdownHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops ticking once the host Activity is finishing or destroyed.
                if (WindowHelper.isHostGone(getContext())) {
                    return;
                }
                // Subtracts before rendering, so the first tick of a 90000 ms run shows 89900.
                time -= 100;
                List<String> strings = TimeFormatter.toCountdownParts(time);
                if(strings.size() == 3){
                    minView.setText(strings.get(0));
                    sView.setText(strings.get(1));
                    s_sView.setText(strings.get(2));
                }
                // Reposts itself while time stays positive: 90000 ms takes 900 ticks of 100 ms to
                // reach 0. A start of zero or less drops to -100 on the first tick and dismisses.
                if(time > 0){
                    countdownHandler.postDelayed(this,100);
                }else{
                    dismiss();
                }
            }
        },100);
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
            // Skipped when the Activity is finishing or destroyed.
            if (WindowHelper.isHostGone(getContext())) {
                return;
            }
            // The window is attached before the 200 ms enter animations start. The inner root
            // scales from 80% to 100% about its center while the whole content fades from 0 to 1.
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

    /**
     * isDismissing turns repeat calls during the 200 ms close animation into no-ops. The real
     * dismiss, the callback and the handler cleanup therefore run once per close.
     */
    public void dismiss(final Runnable onDismissCallback) {
        if (isDismissing) {
            return;
        }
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
                // Clearing the flag lets a later close animate again. The window is removed first,
                // then the caller's callback runs, and finally any queued tick is removed so it
                // cannot fire on the closed dialog.
                isDismissing = false;
                CountdownDialog.super.dismiss();
                if (onDismissCallback != null) {
                    onDismissCallback.run();
                }
                countdownHandler.removeCallbacksAndMessages(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    public CountdownDialog setTitleText(String s){
        return this;
    }

    public CountdownDialog setContentText(String s){
        return this;
    }


    public interface ConfirmCallback {
        void onClick();
    }

    public interface ClickCallback {
        void onClick();
    }

}
