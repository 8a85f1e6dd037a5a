// Stand-in for the maker's app framework SDK (not available): another name of the Application context holder.
// It reads the one context set through com.dynamicload.framework.util.AppContextHolder.
package com.dynamicload.framework.util;

import android.content.Context;

public final class ContextProvider {

    private ContextProvider() {
    }

    public static Context getContext() {
        return AppContextHolder.getContext();
    }
}
