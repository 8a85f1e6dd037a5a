package com.belrivex.dorvolio.common.util;

import android.content.Context;

/**
 * Status bar height for screens that draw under the bar.
 */
public class StatusBarUtils {

    public static int getStatusBarHeight(Context context) {
        return ScreenUtils.getStatusBarHeight(context);
    }
}
