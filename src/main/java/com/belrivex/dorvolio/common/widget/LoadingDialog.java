package com.belrivex.dorvolio.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.dynamicload.framework.context.AppContextHolder;
import com.opensource.svgaplayer.SVGAImageView;
import com.telritix.metu.R;
import com.belrivex.dorvolio.common.svga.SvgaLoader;
import com.belrivex.dorvolio.common.util.WindowHelper;

/**
 * One loading dialog shared process-wide. getInstance() returns the same object until hide()
 * clears it, or until a caller with another context asks while it is not showing or its
 * screen is gone.
 */
public class LoadingDialog extends Dialog {
    private static LoadingDialog instance;
    private static Context instanceContext;


    /**
     * The context matters on the first call after a reset. Later calls reuse the dialog while it
     * is showing on a live screen or while they pass the same context; otherwise a new dialog is
     * built on theirs.
     */
    public static LoadingDialog getInstance(Context context) {
        if (null == instance || (instanceContext != context
                && (!instance.isShowing() || WindowHelper.isHostGone(instanceContext)))) {
            instance = new LoadingDialog(context);
            instanceContext = context;
        }
        return instance;
    }

    private SVGAImageView loadingView;
    private AnimationSet rotationAnimation;

    private LoadingDialog(@NonNull Context context) {
        super(context);
    }

    private LoadingDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    private LoadingDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, or the framework throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Transparent background with no dim shows only the animation over the current screen. Not
        // cancelable, so back does not close it.
        getWindow().setDimAmount(0);
        setContentView(R.layout.loading_view_layout);

        setCancelable(false);

        loadingView = (SVGAImageView) findViewById(R.id.ivLoading);

        // onCreate runs once per instance, so the animation is loaded again only when a new
        // instance is built.
        SvgaLoader.loadSvgaFromUrlString(AppContextHolder.getContext(),"loading.svga",loadingView);



    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Hiding also dismisses and clears the singleton, so the next getInstance() builds a fresh
     * dialog. Errors from dismiss() are swallowed.
     */
    @Override
    public void hide() {
        super.hide();

        if (null != instance && isShowing()) {
            try {
                if (isShowing()) {
                    dismiss();
                }
            } catch (Exception e) {

            }
        }
        instance = null;
        instanceContext = null;
    }

    @Override
    public void show() {
        try {
            // Does nothing for a destroyed or finishing Activity. Any exception from showing
            // is swallowed, so a call may show nothing without reporting it.
            if (WindowHelper.isHostGone(getContext())) {
                return;
            }
            super.show();
        } catch (Exception e) {

        }
    }

    private void initRotationAnimation() {
        rotationAnimation = new AnimationSet(true);
        RotateAnimation rotate = new RotateAnimation(0, 359
                , Animation.RELATIVE_TO_SELF, 0.5f
                , Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setStartOffset(0);
        rotate.setDuration(1500);

        rotationAnimation.setInterpolator(new LinearInterpolator());
        rotationAnimation.addAnimation(rotate);
    }

}
