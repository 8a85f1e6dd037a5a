// Stand-in for ByteDance AppLog (com.bytedance.applog, not served by the registry): the click hook
// the app calls from its click handlers. There is no analytics service here, so it does nothing.
package com.bytedance.applog.tracker;

import android.view.View;

public class Tracker {

    public static void onClick(View view) {
    }
}
