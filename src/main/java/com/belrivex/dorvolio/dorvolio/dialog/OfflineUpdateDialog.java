/*
 * Shows an app-update prompt that downloads the new APK itself and installs it. init picks the
 * buttons from mustUpdate: one forced-update button, or a small update button plus a skip button.
 * A tap on an update button calls the update listener, then swaps the buttons for a progress bar
 * and starts the download. DownloadManager callbacks are posted to a main-looper Handler, so every
 * view change happens on the UI thread. show and dismiss wrap the window in 200 ms scale and fade
 * animations, and the isDismissing flag keeps repeat dismiss calls from stacking.
 */
package com.belrivex.dorvolio.dorvolio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dynamicload.framework.context.AppContextHolder;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.belrivex.dorvolio.common.AppActivityManager;
import com.belrivex.dorvolio.common.util.DownloadManager;
import com.belrivex.dorvolio.common.util.WindowHelper;
import com.telritix.metu.R;
import com.belrivex.dorvolio.dorvolio.helper.AppConfigs;
import com.belrivex.dorvolio.dorvolio.mine.helper.InstallHelper;
import com.belrivex.dorvolio.dorvolio.widget.FlikerProgressBar;

public class OfflineUpdateDialog extends Dialog implements View.OnClickListener {


    private View mContentView;
    private View contentLayout;
    /**
     * Bound to the main looper, so the download callbacks can change views whatever thread
     * DownloadManager calls them on.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True from the start of the exit animation until it ends. While it is set, dismiss(Runnable)
     * ignores further calls.
     */
    private boolean isDismissing;

    private SkipListener skipListener;
    public TextView skipText;
    public View skipBackground;
    public FlikerProgressBar progressBar;


    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public void setSkipListener(SkipListener skipListener) {
        this.skipListener = skipListener;
    }

    private UpdateListener updateListener;
    public TextView updateSmallText;
    public TextView mustUpdateText;
    /**
     * Chooses the buttons that init shows and the buttons that the failure path restores. Only the
     * boolean constructor sets it, so the other constructors leave it false.
     */
    boolean mustUpdate;

    public OfflineUpdateDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public OfflineUpdateDialog(@NonNull Context context, boolean mustUpdate) {
        super(context);
        // This must be assigned before init(), because init reads it to decide which buttons are
        // visible.
        this.mustUpdate = mustUpdate;
        init();
    }

    protected OfflineUpdateDialog(@NonNull Context context, boolean cancelable,
            @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    /**
     * Inflates the layout, looks up the views the other methods use, and sets the starting button
     * visibility. It runs from every constructor, so the view fields are set before show, onClick
     * or dismiss can run.
     */
    private void init() {
        mContentView =
                LayoutInflater.from(getContext()).inflate(R.layout.dialog_update_offline, null, false);
        setContentView(mContentView);
        // A transparent window background leaves only the layout's own drawn card visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps do not close the dialog. Only a dismiss call does.
        setCancelable(false);
        contentLayout = mContentView.findViewById(R.id.ll_dialog);
        skipText = (TextView) mContentView.findViewById(R.id.tv_skip);
        skipBackground = mContentView.findViewById(R.id.tv_skip_bg);
        updateSmallText = (TextView) mContentView.findViewById(R.id.tv_update_small);
        mustUpdateText = (TextView) mContentView.findViewById(R.id.tv_mustupdate);
        progressBar = (FlikerProgressBar) mContentView.findViewById(R.id.round_flikerbar);
        // INVISIBLE rather than GONE keeps the hidden buttons' space, so the layout does not shift
        // between the two modes.
        if (mustUpdate) {
            updateSmallText.setVisibility(View.INVISIBLE);
            skipBackground.setVisibility(View.INVISIBLE);
            skipText.setVisibility(View.INVISIBLE);
            mustUpdateText.setVisibility(View.VISIBLE);
        } else {
            updateSmallText.setVisibility(View.VISIBLE);
            skipBackground.setVisibility(View.VISIBLE);
            skipText.setVisibility(View.VISIBLE);
            mustUpdateText.setVisibility(View.INVISIBLE);

        }
        mustUpdateText.setOnClickListener(this);
        skipText.setOnClickListener(this);
        updateSmallText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A tap that ClickUtils reports as a fast repeat is dropped, so a quick second tap does
        // not start a second download.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        if (v.equals(updateSmallText) || v.equals(mustUpdateText)) {
            // The download starts only when an update listener is set. Without one, a tap on an
            // update button does nothing.
            if (updateListener != null) {
                updateListener.onClick();
                // Hides every button and shows the progress bar, which blocks a second download
                // until the failure callback restores the buttons. Skip uses GONE while the others
                // use INVISIBLE.
                progressBar.setVisibility(View.VISIBLE);
                mustUpdateText.setVisibility(View.INVISIBLE);
                skipText.setVisibility(View.GONE);
                updateSmallText.setVisibility(View.INVISIBLE);
                skipBackground.setVisibility(View.INVISIBLE);

                // The URL is read from the "offlineApk" config entry and held as final, so the
                // install fallback below can open the same address.
                final String downloadUrl = AppConfigs.getConfigValue("offlineApk");
                DownloadManager.getInstance().download(AppContextHolder.getContext(), downloadUrl, new DownloadManager.DownloadCallback() {
                    @Override
                    public void onDownloadSuccess(final String filePath) {

                        // Waits 100 ms after success. dismiss() only starts the 200 ms exit
                        // animation, so installApk is called before the dialog is actually gone.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                try {
                                    dismiss();
                                    InstallHelper.installApk(AppContextHolder.getContext(), filePath);
                                } catch (Exception e) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    intent.setData(Uri.parse(downloadUrl));
                                    AppActivityManager.getInstance().getCurrentActivity()
                                            .startActivity(intent);
                                }
                            }
                        }, 100);

                    }

                    @Override
                    public void onDownloadFailed(String url) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                // Restores the buttons that were visible before the tap. In the
                                // optional mode mustUpdateText is left alone because it was
                                // already invisible.
                                if (mustUpdate) {
                                    mustUpdateText.setVisibility(View.VISIBLE);
                                } else {
                                    updateSmallText.setVisibility(View.VISIBLE);
                                    skipBackground.setVisibility(View.VISIBLE);
                                    skipText.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                    }

                    @Override
                    public void onDownloadProgress(final int progress) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Each progress value is posted separately, so the values reach
                                // the bar in the order they arrive.
                                progressBar.setProgress(progress);
                            }
                        });

                    }
                });

            }
        } else if (v.equals(skipText)) {
            // Skip only notifies the listener. The dialog does not close itself, so the caller
            // decides whether to dismiss.
            if (skipListener != null) {
                skipListener.onClick();
            }
        }
    }

    @Override
    public void show() {
        try {
            // Does nothing when the dialog is already up or when WindowHelper reports the host
            // gone. Any exception below is swallowed, so a failed show simply has no effect.
            if (isShowing() || WindowHelper.isHostGone(getContext())) {
                return;
            }
            super.show();
            // Grows the card from 80% to 100% around its centre (pivot 0.5 of its own size). At
            // the same time the whole content fades in from 0 to 1 alpha, both over 200 ms.
            ScaleAnimation scaleAnimation =
                    new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(200);
            contentLayout.startAnimation(scaleAnimation);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1.0f);
            alphaAnimation.setDuration(200);
            mContentView.startAnimation(alphaAnimation);
        } catch (Exception e) {

        }
    }

    @Override
    public void dismiss() {
        dismiss(null);
    }

    /**
     * Plays the reverse of the show animation and calls the real Dialog.dismiss only when the fade
     * ends. The optional runnable then runs, after the window has gone.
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
                // The flag is cleared before the real dismiss, so the same dialog can be shown and
                // dismissed again later.
                isDismissing = false;
                OfflineUpdateDialog.super.dismiss();
                if (runnable != null) {
                    runnable.run();
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    public interface SkipListener {
        void onClick();
    }

    public interface UpdateListener {
        void onClick();
    }
}
