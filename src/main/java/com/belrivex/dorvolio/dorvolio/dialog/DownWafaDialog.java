/*
 * Shows a full-width dialog whose action button opens a download link in an external app and saves
 * the click date in preferences. init runs at construction and uses that saved date to decide
 * whether the action button is visible. A click saves today's date as yyyy-MM-dd, so any dialog
 * built later the same day hides the button. show and dismiss both run a 200 ms scale-and-fade.
 * dismiss(Runnable) closes the window only when the fade ends, and isDismissing drops repeat calls
 * while that runs.
 */
package com.belrivex.dorvolio.dorvolio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dynamicload.framework.util.AppContextHolder;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.util.WindowHelper;
import com.telritix.metu.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DownWafaDialog extends Dialog implements View.OnClickListener {
    /**
     * Root of the inflated layout and the target of the fade animations.
     */
    private View mContentView;
    /**
     * Card view that gets the scale animations. It stays null if init failed, and
     * dismiss(Runnable) checks for that.
     */
    private View dialogLayout;
    /**
     * True from the start of the exit animation until its end, so a second dismiss cannot stack
     * another animation.
     */
    private boolean isDismissing;
    private ConfirmCallback confirmCallback;
    private RateCallback rateCallback;

    /**
     * Every constructor inflates and wires the views. Init exceptions are swallowed here,
     * which leaves an empty dialog.
     */
    public DownWafaDialog(@NonNull Context context) {
        super(context, R.style.MyDialogStyle);
        try {
            init();
        } catch (Exception e) {

        }
    }

    public DownWafaDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        try {
            init();
        } catch (Exception e) {

        }
    }

    protected DownWafaDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        try {
            init();
        } catch (Exception e) {

        }
    }


    public void setConfirmCallback(ConfirmCallback confirmCallback) {
        this.confirmCallback = confirmCallback;
    }

    public void setRateCallback(RateCallback rateCallback) {
        this.rateCallback = rateCallback;
    }

    private void init() {
        // The layout is inflated with no parent, so width and height are set below through the
        // window attributes instead.
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_downwafa, null, false);
        setContentView(mContentView);
        Window window = getWindow();
        // Removing the decor padding and using MATCH_PARENT width lets the content reach both
        // screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        // Back press can cancel the dialog, and Dialog.cancel ends in the overridden dismiss, so
        // the exit animation runs then too.
        setCancelable(true);
        dialogLayout = mContentView.findViewById(R.id.ll_dialog);
        TextView it = (TextView) mContentView.findViewById(R.id.tv_gotit);
        it.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date stamp and the link launch below happen at once; they do not wait for
                // the exit animation to finish.
                DownWafaDialog.this.dismiss();
                Date dNow = new Date();
                // The date is local and to the day, and init compares these strings. For example,
                // a click at 23:59 stores one date, and a dialog built at 00:01 gets a different
                // string and shows the button again.
                SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
                String date = sim.format(dNow);
                PrefUtils.putString(AppContextHolder.getContext(), PreferenceKeys.hadClickDownWafaKey, date);
                // Reads the instance url field. rateNow logs the click event first and then starts
                // an activity only if some app can handle the intent.
                rateNow(url);
            }
        });
        mContentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownWafaDialog.this.dismiss();
            }
        });
        // Hide the download button once it has been clicked today
        Date dNow = new Date();
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
        String date = sim.format(dNow);
        // When nothing has been stored, the default cannot equal a yyyy-MM-dd string, so the
        // button is shown.
        String l = PrefUtils.getString(AppContextHolder.getContext(), PreferenceKeys.hadClickDownWafaKey, "");
        if (date.equals(l)) {
            it.setVisibility(View.GONE);
        } else {
            it.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Field initializers run before the constructor body, so url is already set when init creates
     * the click listener that reads it.
     */
    public String url = "https://link.example/download";

    /**
     * Uses the application context from AppContextHolder, so it adds FLAG_ACTIVITY_NEW_TASK, which
     * a non-Activity context needs to start an activity. Any exception from logging or launching
     * is swallowed.
     */
    public static void rateNow(String url) {
        try {
            EventTracker.getInstance().logEvent("Dorvolio_wafa_download_click", null);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            // resolveActivity returns null when no app can handle the intent. Skipping
            // startActivity in that case avoids ActivityNotFoundException.
            if (intent.resolveActivity(AppContextHolder.getContext().getPackageManager()) != null) {
                AppContextHolder.getContext().startActivity(intent);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) return;
    }

    /**
     * Skips showing when the dialog is already visible or the host Activity is finishing or
     * destroyed. The show event is logged only after super.show()
     * returns.
     */
    @Override
    public void show() {
        try {

            if (isShowing()) return;
            if (WindowHelper.isHostGone(getContext())) return;

            super.show();
            // Grows the card from 80% to full size around its centre (pivot 0.5 of itself). The
            // root fades from 0 to 1 alongside it, and both last 200 ms, so they end together.
            ScaleAnimation anim = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(200);
            dialogLayout.startAnimation(anim);
            AlphaAnimation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(200);
            mContentView.startAnimation(animation);
            EventTracker.getInstance().logEvent("Dorvolio_wafa_showed", null);
        } catch (Exception e) {

        }


    }

    @Override
    public void dismiss() {
        // Sends the no-argument dismiss, which cancel also reaches, through the animated path.
        dismiss(null);
    }

    /**
     * Closes at once and runs the action synchronously when there is no card view or the dialog is
     * not showing. Otherwise it animates and closes when the fade ends. A call made during the
     * animation is dropped, and its action never runs.
     */
    public void dismiss(final Runnable dismissAction) {
        if (dialogLayout == null || !isShowing()) {
            super.dismiss();
            if (dismissAction != null) dismissAction.run();
            return;
        }
        if (isDismissing) return;
        isDismissing = true;
        ScaleAnimation anim = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(200);
        dialogLayout.startAnimation(anim);
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(200);
        mContentView.startAnimation(animation);
        // The listener sits on the fade only. Both animations last 200 ms, so the fade's end marks
        // the end of the exit.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isDismissing = false;
                // Calls Dialog.dismiss directly. Calling this.dismiss would find the dialog still
                // showing and start the animation again.
                DownWafaDialog.super.dismiss();
                if (dismissAction != null) dismissAction.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Returns this so it can sit in a call chain. The argument is not stored.
     */
    public DownWafaDialog withSource(String source) {
        return this;
    }

    public DownWafaDialog withTag(String tag) {
        return this;
    }

    public interface ConfirmCallback {
        void onClick();
    }

    public interface RateCallback {
        void onClick();
    }
}
