// Stand-in for the maker's common utilities SDK (not available): SharedPreferences helpers.
// PrefUtils owns the one preferences store; SharedPrefUtils, PreferenceUtils and SharedPreferencesUtils
// read and write the same store, so a key written through one is seen by the others.
package com.quvideo.vivashow.library.commonutils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public final class PrefUtils {

    static final String PREFS_NAME = "common_prefs";

    private PrefUtils() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext() != null
                ? context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        Object value = prefs(context).getAll().get(key);
        return value == null ? defValue : String.valueOf(value);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        Object value = prefs(context).getAll().get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value instanceof String ? Boolean.parseBoolean((String) value) : defValue;
    }

    public static int getInt(Context context, String key, int defValue) {
        Object value = prefs(context).getAll().get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    public static long getLong(Context context, String key, long defValue) {
        Object value = prefs(context).getAll().get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong((String) value);
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /** The stored value as text, or defValue when the key is absent. */
    public static String get(Context context, String key, String defValue) {
        return getString(context, key, defValue);
    }

    /** Stores the value under the type it has (String, Boolean, Integer, Long, Float, Set of String; else its text). */
    @SuppressWarnings("unchecked")
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /** The stored value as it was stored, or defValue when the key is absent. */
    public static Object getValue(Context context, String key, Object defValue) {
        Object value = prefs(context).getAll().get(key);
        return value == null ? defValue : value;
    }

    public static boolean contains(Context context, String key) {
        return prefs(context).contains(key);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }
}
