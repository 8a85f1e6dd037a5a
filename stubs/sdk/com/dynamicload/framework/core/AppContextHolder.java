// Stand-in for the maker's app framework SDK (not available): another name of the Application context holder.
// It reads the one context set through com.dynamicload.framework.util.AppContextHolder.
package com.dynamicload.framework.core;

import android.content.Context;

public final class AppContextHolder {

    private AppContextHolder() {
    }

    public static Context getContext() {
        return com.dynamicload.framework.util.AppContextHolder.getContext();
    }
}
