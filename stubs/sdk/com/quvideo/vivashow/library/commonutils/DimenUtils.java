// Stand-in for the maker's common utilities SDK (not available): dp to pixel conversion.
package com.quvideo.vivashow.library.commonutils;

import android.content.Context;

public final class DimenUtils {

    private DimenUtils() {
    }

    /** dp times the screen density, rounded to the nearest pixel. */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
