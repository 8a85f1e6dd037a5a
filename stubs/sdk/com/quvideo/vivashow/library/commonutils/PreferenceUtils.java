// Stand-in for the maker's common utilities SDK (not available): another name of the preferences helper.
// It reads and writes the one store kept by PrefUtils.
package com.quvideo.vivashow.library.commonutils;

import android.content.Context;

public final class PreferenceUtils {

    private PreferenceUtils() {
    }

    /** Removes every stored key. */
    public static void clear(Context context) {
        PrefUtils.clear(context);
    }

    public static String getString(Context context, String key, String defValue) {
        return PrefUtils.getString(context, key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PrefUtils.putBoolean(context, key, value);
    }

    public static void putString(Context context, String key, String value) {
        PrefUtils.putString(context, key, value);
    }
}
