/*
 * Shows a transparent, non-cancelable dialog with a room's cover image and nickname and a circular
 * progress bar that fills from 0 to 100 and then closes the dialog. show() fades the content in
 * and starts a Handler loop that adds 1 every 20 ms; reaching 100 calls dismiss. dismiss fades the
 * content out and closes the real dialog only when the fade ends, while isDismissing turns away
 * repeated calls. The views are set up only in init().
 */
package com.belrivex.dorvolio.dorvolio.home;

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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrivex.dorvolio.common.util.ImageLoader;
import com.belrivex.dorvolio.common.util.WindowHelper;
import com.telritix.metu.R;
import com.belrivex.dorvolio.dorvolio.home.data.DorvolioRoomBean;
import io.agora.openlive.ui.RoundnessProgressBar;

public class LikeProgressDialog extends Dialog implements View.OnClickListener {

    private RoundnessProgressBar progressBar;

    public ImageView avatarView;

    public TextView mTvNickName;

    private DorvolioRoomBean roomBean;

    /**
     * Id of the single message type the Handler loop posts to itself.
     */
    private static final int MSG_PROGRESS_UPDATE = 0x110;

    /**
     * roomBean may be null; the avatar and nickname then keep whatever the layout defines.
     */
    public LikeProgressDialog(@NonNull Context context, DorvolioRoomBean roomBean) {
        super(context);
        this.roomBean = roomBean;
        init();
    }

    /**
     * Only the (Context, DorvolioRoomBean) constructor calls init(). The views that show() and
     * dismiss() use are inflated only there.
     */
    public LikeProgressDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected LikeProgressDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates the
     * dialog, so updates run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS_UPDATE:
                    int progress = progressBar.getProgress();
                    progressBar.setProgress(progress);
                    // Each step adds 1; at 20 ms per step, going from 0 to 100 takes about 100
                    // steps, roughly two seconds before the fade-out.
                    progressBar.setProgress(++progress);
                    if (progressBar.getProgress() < 100) {
                        mHandler.sendEmptyMessageDelayed(MSG_PROGRESS_UPDATE, 20);
                    } else {
                        dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * True while the fade-out runs, so a second dismiss, for example from the progress loop,
     * returns without starting another animation.
     */
    private boolean isDismissing;
    View mContentView;

    private void init() {
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_like, null, false);
        setContentView(mContentView);
        // A transparent window background leaves only the layout's own shapes visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses do not close the dialog; it closes when progress reaches 100 or through an
        // explicit dismiss.
        setCancelable(false);

        progressBar = mContentView.findViewById(R.id.progress);
        avatarView = mContentView.findViewById(R.id.iv_head);
        mTvNickName = mContentView.findViewById(R.id.tv_nickname);
        if (roomBean != null) {
            ImageLoader.loadImage(avatarView, roomBean.cover);
            mTvNickName.setText(roomBean.nickName);
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void show() {
        // Returns without starting progress if the dialog is already showing or its Activity is
        // finishing or destroyed.
        if (isShowing()) {
            return;
        }
        if (WindowHelper.isHostGone(getContext())) {
            return;
        }
        super.show();
        final ScaleAnimation showAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        showAnimation.setDuration(200);
        final AlphaAnimation alphaAnimation = new AlphaAnimation(0.f, 1.0f);
        alphaAnimation.setDuration(200);
        mContentView.startAnimation(alphaAnimation);

        startProgress();
    }


    /**
     * Resets the bar to 0 and posts the first update at once; each handled message then schedules
     * the next one.
     */
    public void startProgress() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        mHandler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
    }

    @Override
    public void dismiss() {
        // Sends the framework dismiss through the animated version, with no callback.
        dismiss(null);
    }

    public void dismiss(final Runnable onDismissListener) {
        if (isDismissing) {
            return;
        }
        isDismissing = true;

        final ScaleAnimation showAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        showAnimation.setDuration(200);
        final AlphaAnimation alphaAnimation = new AlphaAnimation(1.f, 0.f);
        alphaAnimation.setDuration(200);
        mContentView.startAnimation(alphaAnimation);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the flag before closing lets the same dialog be shown and dismissed
                // again; the optional callback runs only after the real dismiss.
                isDismissing = false;
                LikeProgressDialog.super.dismiss();
                if (onDismissListener != null) {
                    onDismissListener.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public interface OnCancelClickListener {
        void onClick();
    }

    public interface OnActionClickListener {
        void onClick();
    }
}
