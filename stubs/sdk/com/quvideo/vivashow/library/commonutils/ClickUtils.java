// Stand-in for the maker's common utilities SDK (not available): click throttle.
// A tap is "fast" when it comes within the window of the last accepted tap; fast taps are not recorded.
package com.quvideo.vivashow.library.commonutils;

import android.os.SystemClock;

public final class ClickUtils {

    private static final int DEFAULT_WINDOW_MS = 500;

    private static long lastClickTime;
    private static boolean clicked;
    private static long lastDoubleClickTime;
    private static boolean doubleClicked;

    private ClickUtils() {
    }

    public static boolean isFastClick() {
        return isFastClick(DEFAULT_WINDOW_MS);
    }

    public static synchronized boolean isFastClick(int windowMs) {
        long now = SystemClock.elapsedRealtime();
        if (clicked && now - lastClickTime < windowMs) {
            return true;
        }
        clicked = true;
        lastClickTime = now;
        return false;
    }

    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (doubleClicked && now - lastDoubleClickTime < DEFAULT_WINDOW_MS) {
            return true;
        }
        doubleClicked = true;
        lastDoubleClickTime = now;
        return false;
    }
}
