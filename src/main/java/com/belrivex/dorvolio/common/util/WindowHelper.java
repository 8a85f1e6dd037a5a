package com.belrivex.dorvolio.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belrivex.dorvolio.common.AppActivityManager;

/**
 * Window styles of the screens (content under a transparent status bar, full screen for calls),
 * the app's version code, and clearing what covers the screen before a call shows.
 */
public class WindowHelper {

    /**
     * True when the Activity behind context (a dialog's context wraps it) is finishing or
     * destroyed, so no window can be shown on it. A context without an Activity is never gone.
     */
    public static boolean isHostGone(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity
                && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Lays the content out under a transparent status bar. */
    public static void applyWindowStyle(Activity activity) {
        Window window = activity.getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** Dark bars for the dark call screens. */
    public static void applyBarStyle(Activity activity) {
        activity.getWindow().setNavigationBarColor(Color.BLACK);
    }

    public static void prepareWindow(Activity activity) {
        applyWindowStyle(activity);
        applyBarStyle(activity);
    }

    public static void adaptFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Closes the system's floating panels (notification shade, recent apps). */
    public static void dismissFloatingViews(Context context) {
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /** Dismisses the dialogs the current screen shows. */
    public static void dismissDialogs(Context context) {
        Activity activity = AppActivityManager.getInstance().getTopActivity();
        if (activity instanceof FragmentActivity && !activity.isFinishing()) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment) {
                    ((DialogFragment) fragment).dismissAllowingStateLoss();
                }
            }
        }
    }
}
