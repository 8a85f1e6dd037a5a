// Stand-in for the maker's common utilities SDK (not available): another name of the preferences helper.
// It reads and writes the one store kept by PrefUtils.
package com.quvideo.vivashow.library.commonutils;

import android.content.Context;

public final class SharedPrefUtils {

    private SharedPrefUtils() {
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return PrefUtils.getBoolean(context, key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PrefUtils.putBoolean(context, key, value);
    }

    public static void putLong(Context context, String key, long value) {
        PrefUtils.putLong(context, key, value);
    }

    public static void putString(Context context, String key, String value) {
        PrefUtils.putString(context, key, value);
    }

    public static Object getValue(Context context, String key, Object defValue) {
        return PrefUtils.getValue(context, key, defValue);
    }

    public static Object getParam(Context context, String key, Object defValue) {
        return PrefUtils.getValue(context, key, defValue);
    }
}
