package io.agora.openlive.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The preferences holding the call engine settings (profile index, stats switch).
 */
public class PreferenceUtil {

    private static final String PREFERENCE_NAME = "openlive_engine";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}
