// Stand-in for the maker's common SDK (not available): small view and text helpers.
package com.quvideo.xiaoying.common;

import android.content.Context;

public final class Utils {

    private Utils() {
    }

    /** dp times the screen density, rounded to the nearest pixel. */
    public static int dpToPixel(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
