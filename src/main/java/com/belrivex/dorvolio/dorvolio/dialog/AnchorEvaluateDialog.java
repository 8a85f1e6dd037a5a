/*
 * Shows a full-screen dialog with a host's avatar, name and age, where the user can rate the host
 * with a like or bad icon, or close it. Each rating icon sends an anchorAppraisal call through
 * DorvolioService and then closes the dialog. show() and dismiss(Runnable) share rootView and the
 * isDismissing flag. The view slides up from the bottom edge on show and slides down before
 * closing, and the real dismissal runs only when that animation ends. When no host detail is
 * passed, no view is built and the dialog never appears.
 */
package com.belrivex.dorvolio.dorvolio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dynamicload.framework.context.AppContextHolder;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.dorvolio.DorvolioService;
import com.belrivex.dorvolio.common.user.AppConfig;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.ImageLoader;
import com.belrivex.dorvolio.common.util.ScreenUtils;
import com.belrivex.dorvolio.common.util.WindowHelper;
import com.belrivex.dorvolio.common.widget.RadiusImageView;
import com.telritix.metu.R;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioGoddessDetail;

public class AnchorEvaluateDialog extends Dialog {
    Activity activity;
    View rootView;
    ImageView likeIcon;
    ImageView badIcon;
    TextView nameAndAge;
    ImageView closeIcon;
    DorvolioGoddessDetail goddess;
    String liveId;
    public AnchorEvaluateDialog(Activity context, DorvolioGoddessDetail goddess, String liveId) {
        super(context, R.style.ActionSheetDialogStyle);
        this.activity=context;
        this.goddess=goddess;
        this.liveId=liveId;
        // With a null goddess the constructor stops here and rootView stays null, so show()
        // returns without showing and dismiss(Runnable) closes without animating.
        if (goddess==null) return;
        rootView = View.inflate(getContext(), R.layout.dialog_anchor_evaluate, null);
        setContentView(rootView);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        // Back presses and outside touches do not close it, so the close, like and bad icons are
        // the in-dialog ways out.
        setCancelable(false);
        initView();
    }

    private void initView(){
        badIcon=findViewById(R.id.iv_bad);
        likeIcon=findViewById(R.id.iv_like);
        closeIcon=findViewById(R.id.iv_close);
        nameAndAge=findViewById(R.id.tv_name_and_age);
        RadiusImageView rivImg=findViewById(R.id.iv_avatar);
        nameAndAge.setText(goddess.getNickName()+","+goddess.getAge());
        ImageLoader.loadAvatarByGender(rivImg,goddess.getHeadImg(),goddess.getGender());

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like sends a final argument of 1 and the bad icon below sends 2. The user id
                // becomes a string by appending an empty string, and the dialog closes right after
                // the call without waiting on a result.
                ServiceLocator.getService(DorvolioService.class).anchorAppraisal(1, AppConfig.getAppId(), UserStore.getRegister(activity).userInfo.id+"",goddess.appId,goddess.vsId,liveId,1);
                dismiss();
            }
        });
        badIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServiceLocator.getService(DorvolioService.class).anchorAppraisal(1, AppConfig.getAppId(), UserStore.getRegister(activity).userInfo.id+"",goddess.appId,goddess.vsId,liveId,2);
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        try {
            if (isShowing() || rootView == null) {
                return;
            }
            if (WindowHelper.isHostGone(getContext())) {
                return;
            }
            super.show();
            // Slides the content up from one screen height below its place to its resting position
            // over 300 ms. super.show() runs first so the view is attached before the animation
            // starts.
            TranslateAnimation ta = new TranslateAnimation(0, 0, ScreenUtils.getScreenHeight(AppContextHolder.getContext()), 0);
            ta.setDuration(300);
            rootView.startAnimation(ta);
        } catch (Exception ignored) {

        }
    }




    @Override
    public void dismiss() {
        dismiss(null);
    }

    /**
     * Set while the slide-down runs, so repeated dismiss calls during those 300 ms are ignored
     * instead of starting a second animation.
     */
    private boolean isDismissing;

    public void dismiss(final Runnable onDismissEnd) {
        if (isDismissing) {
            return;
        }
        // With no view to animate, the dialog closes at once and the callback runs synchronously.
        if (rootView == null) {
            super.dismiss();
            if (onDismissEnd != null) {
                onDismissEnd.run();
            }
            return;
        }
        isDismissing = true;
        TranslateAnimation ta = new TranslateAnimation(0, 0, 0, ScreenUtils.getScreenHeight(AppContextHolder.getContext()));
        ta.setDuration(300);
        rootView.startAnimation(ta);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isDismissing = false;
                // Calls Dialog.dismiss directly, because dismiss() here would re-enter the
                // override and start another slide-down.
                AnchorEvaluateDialog.super.dismiss();
                if (onDismissEnd != null) {
                    onDismissEnd.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
