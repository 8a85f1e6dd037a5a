// Stand-in for the maker's common utilities SDK (not available): screen size.
package com.quvideo.vivashow.library.commonutils;

import android.content.Context;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** The screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
