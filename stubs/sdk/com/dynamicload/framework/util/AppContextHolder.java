// Stand-in for the maker's app framework SDK (not available): the holder of the Application context.
// The Application sets it once at start; every other context holder of the framework reads it from here.
package com.dynamicload.framework.util;

import android.content.Context;

public final class AppContextHolder {

    private static volatile Context sContext;

    private AppContextHolder() {
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
