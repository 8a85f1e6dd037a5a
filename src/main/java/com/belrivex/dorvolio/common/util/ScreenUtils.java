/*
 * Reads the passed context's display metrics for pixel sizes and dp conversion, so results follow
 * that context's resources.
 */
package com.belrivex.dorvolio.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes and dp to px conversion (dp times density, rounded).
 */
public class ScreenUtils {

    public static int dpToPx(Context context, float dp) {
        // For example, 24dp at density 2.75 gives 66px, and 10dp at 1.5 gives 15px; Math.round
        // rounds .5 up.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name; an id of 0 means it was not
        // found, and the 24dp fallback is used.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : dpToPx(context, 24);
    }
}
