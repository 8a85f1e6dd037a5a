/*
 * Shows a full-width, cancelable dialog whose action button opens the VIP screen through
 * ActivityLauncher and then closes, while the close icon only closes. init builds the views at
 * construction. show and dismiss use the same 200 ms scale-and-fade as the other dialogs, and
 * dismiss(Runnable) does the real close when the fade ends, with isDismissing dropping repeat
 * calls. show logs the same "Dorvolio_wafa_showed" event that DownWafaDialog logs.
 */
package com.belrivex.dorvolio.dorvolio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.util.WindowHelper;
import com.belrivex.dorvolio.dorvolio.ActivityLauncher;
import com.telritix.metu.R;

public class GameJoinVipDialog extends Dialog implements View.OnClickListener {
    private View mContentView;
    private View dialogLayout;
    private boolean isDismissing;

    /**
     * Every constructor inflates the views. Init exceptions are swallowed here, which leaves
     * an empty dialog.
     */
    public GameJoinVipDialog(@NonNull Context context) {
        super(context, R.style.MyDialogStyle);
        try {
            init();
        } catch (Exception e) {

        }
    }

    public GameJoinVipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        try {
            init();
        } catch (Exception e) {

        }
    }

    protected GameJoinVipDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        try {
            init();
        } catch (Exception e) {

        }
    }



    /**
     * Full-width setup: the decor padding is removed, the width is MATCH_PARENT and the height is
     * WRAP_CONTENT.
     */
    private void init() {
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_game_join_vip, null, false);
        setContentView(mContentView);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        setCancelable(true);
        dialogLayout = mContentView.findViewById(R.id.ll_dialog);
        TextView it = (TextView) mContentView.findViewById(R.id.tv_gotit);
        // tv_gotit goes through this class's onClick and its fast-click guard. iv_close uses its
        // own listener without that guard.
        it.setOnClickListener(this);
        mContentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameJoinVipDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) return;
        // Matches by view id. The VIP screen is started before dismiss, so it opens while the
        // dialog is still animating out.
        if (v.getId()==R.id.tv_gotit){
            ActivityLauncher.startVipActivity();
            dismiss();
        }
    }

    @Override
    public void show() {
        try {

            // Skips showing when the dialog is already visible or the host Activity is finishing
            // or destroyed.
            if (isShowing()) return;
            if (WindowHelper.isHostGone(getContext())) return;

            super.show();
            ScaleAnimation anim = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(200);
            dialogLayout.startAnimation(anim);
            AlphaAnimation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(200);
            mContentView.startAnimation(animation);
            // Logged only after super.show returns without throwing. A skipped or failed show logs
            // nothing.
            EventTracker.getInstance().logEvent("Dorvolio_wafa_showed", null);
        } catch (Exception e) {

        }


    }

    @Override
    public void dismiss() {
        dismiss(null);
    }

    /**
     * There is no isShowing branch: every call that passes the guard animates, and the close waits
     * for the fade's end. dialogLayout must have been set by init.
     */
    public void dismiss(final Runnable dismissAction) {
        if (isDismissing) return;
        isDismissing = true;
        ScaleAnimation anim = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(200);
        dialogLayout.startAnimation(anim);
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(200);
        mContentView.startAnimation(animation);
        // The listener on the fade drives the close, since both animations last 200 ms.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isDismissing = false;
                // Calls Dialog.dismiss directly so the close does not start the animated path
                // again.
                GameJoinVipDialog.super.dismiss();
                if (dismissAction != null) {
                    dismissAction.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Returns this for call chaining. The argument is not stored.
     */
    public GameJoinVipDialog withSource(String source) {
        return this;
    }

    public GameJoinVipDialog withTag(String tag) {
        return this;
    }

}
