/*
 * Shows a ten-second countdown with a round progress bar and closes itself when the countdown
 * ends, unless the user charges or closes first. The constructor runs init(), which inflates the
 * layout, wires the buttons and starts both timers right away, so the countdown runs from
 * construction, not from show(). A Handler drives two self-rescheduling messages. One advances the
 * bar by 1 every 100 ms; the other lowers the seconds counter every 1000 ms and dismisses at zero.
 * dismiss() removes all pending messages and fades out; only then does it remove the window and
 * notify the dismiss listener.
 */
package io.agora.openlive.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.belrivex.dorvolio.common.util.ImageLoader;
import com.belrivex.dorvolio.common.util.WindowHelper;

import com.telritix.metu.R;
import io.agora.openlive.ui.RoundnessProgressBar;

public class RemainTimeDialog extends Dialog implements View.OnClickListener {

    private View mContentView;
    /**
     * Notified from the charge button, after the dismiss starts and before the PayDialog opens.
     */
    private RemainChargeListener chargeListener;
    /**
     * Notified at the end of every exit animation, whether a button or the countdown started it.
     */
    private RemainDismissListener dismissListener;
    private boolean isDismissing;
    private String headImg;

    public void setChargeListener(RemainChargeListener confirmListener) {
        this.chargeListener = confirmListener;
    }

    public void setDismissListener(RemainDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public RemainTimeDialog(@NonNull Context context, String headImg) {
        super(context);
        this.headImg = headImg;
        // init() uses headImg for the PayDialog and starts the timers, so it must run after the
        // assignment.
        init();
    }

    private View dialogLayout;

    protected RemainTimeDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    private void init() {

        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_chatmygirl_remain10s, null, false);
        setContentView(mContentView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setCancelable(false);

        dialogLayout = mContentView.findViewById(R.id.ll_dialog);
        findViewById(R.id.iv_go_charge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calling dismiss() first also clears the timers. Because the exit ends normally,
                // the dismiss listener fires on this path too, after the charge listener.
                dismiss();
                if (chargeListener != null) {
                    chargeListener.onClick();
                }
                // Opened while this dialog is still fading out.
                new PayDialog(getContext(), headImg).show();
            }
        });

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Both views must be found before startTimers(), because the first handler messages read
        // them.
        progressBar = mContentView.findViewById(R.id.rounProgressBar);
        timeText = mContentView.findViewById(R.id.tv_time);

        startTimers();

        SimpleDraweeView ivHand = ((SimpleDraweeView) findViewById(R.id.iv_hand));
        ImageLoader.setResourceImageAutoPlay(R.drawable.loading_text, ivHand);
    }

    public RoundnessProgressBar progressBar;
    public TextView timeText;

    /**
     * Seconds remaining; the label shows this number followed by "s".
     */
    private int time = 10;
    private static final int MSG_PROGRESS_UPDATE = 0x110;
    private static final int MSG_COUNTDOWN = 0x120;
    /**
     * A Handler built with no Looper argument binds to the constructing thread's Looper, so the
     * ticks run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int progress;
            switch (msg.what) {
                case MSG_PROGRESS_UPDATE:
                    // Reads the current value and writes value + 1. Rescheduling stops once the
                    // bar reaches 100, so from 0 the bar takes about 100 ticks, roughly 10
                    // seconds, unless a dismiss clears it earlier.
                    progress = progressBar.getProgress();
                    progressBar.setProgress(progress);
                    progressBar.setProgress(progress + 1);

                    if (progressBar.getProgress() < 100) {
                        mHandler.sendEmptyMessageDelayed(MSG_PROGRESS_UPDATE, 100);
                    }
                    break;
                case MSG_COUNTDOWN:
                    // one tick per second; the dialog closes when the countdown reaches zero
                    time -= 1;
                    // The first message arrives with no delay, so time drops from 10 to 9 at once
                    // and "9s" appears. After nine more one-second ticks, "0s" shows and dismiss
                    // starts, about 9 seconds in.
                    timeText.setText(time + "s");
                    if (time > 0) {
                        mHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                    } else {
                        dismiss();
                    }
                    break;

            }
        }
    };

    /**
     * Resets the bar to 0 and posts both messages with no delay, so each first tick runs on the
     * next pass of the looper.
     */
    private void startTimers() {//开始绘制进度条

        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        mHandler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
        mHandler.sendEmptyMessage(MSG_COUNTDOWN);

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
            // Repeated calls while visible are ignored and do not replay the entry animation.
            if (isShowing()) {
                return;
            }

            if (WindowHelper.isHostGone(getContext())) {
                return;
            }

            // Showing does not touch the timers; they have been running since init().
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
        // This sits before the isDismissing check so that every call, even one made during the
        // fade-out, clears the pending progress and countdown messages. As a result, no later tick
        // can call dismiss again.
        mHandler.removeCallbacksAndMessages(null);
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

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isDismissing = false;
                // Dialog's own dismiss; the override would only start another fade and clear
                // messages.
                RemainTimeDialog.super.dismiss();
                if (dismissListener != null) {
                    // Fires after the window is removed and before afterDismiss runs.
                    dismissListener.onClick();
                }
                if (afterDismiss != null) {
                    afterDismiss.run();
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    public interface RemainChargeListener {
        void onClick();
    }

    public interface RemainDismissListener {
        void onClick();
    }
}
