/*
 * Reports right-to-left layout only when the app declares RTL support and the default locale is
 * written right to left.
 */
package com.belrivex.dorvolio.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class LayoutDirectionUtils {

    public static boolean isRtlLayout(Context context) {
        // The layout-direction APIs start at API 17, so older devices always report left to right.
        if (Build.VERSION.SDK_INT < 17) {
            return false;
        }

        int layoutDirectionFlag = context.getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_RTL;
        boolean rtlLayoutEnabled = layoutDirectionFlag == ApplicationInfo.FLAG_SUPPORTS_RTL;
        if (!rtlLayoutEnabled) {
            return false;
        }

        int layoutDir = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        return layoutDir == View.LAYOUT_DIRECTION_RTL;
    }
}
