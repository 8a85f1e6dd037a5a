// Stand-in for the maker's install-attribution SDK (not available). There is no attribution service here:
// the manager reports itself disabled and reports nothing, so its listener is never called.
package com.quvideo.mobile.platform.mediasource;

import android.content.Context;

public final class MediaSourceManager {

    private MediaSourceManager() {
    }

    public static boolean isEnabled() {
        return false;
    }

    public static void init(Context context) {
    }

    public static void init(Context context, boolean debug, MediaSourceListener sourceListener) {
    }

    /** Nothing is sent: there is no attribution service to report to. */
    public static void report() {
    }
}
