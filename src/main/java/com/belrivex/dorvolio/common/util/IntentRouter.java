package com.belrivex.dorvolio.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Applies the language the user chose to every screen, and restarts into a screen in a new language.
 */
public class IntentRouter {

    private static final String PREFS = "app_language";
    private static final String KEY_LANG = "lang";

    /**
     * Gives the activity's resources the chosen language; nothing changes until one is chosen.
     */
    public static void route(Activity activity) {
        String lang = activity.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LANG, null);
        if (!TextUtils.isEmpty(lang)) {
            apply(activity.getResources(), lang);
            apply(activity.getApplicationContext().getResources(), lang);
        }
    }

    /**
     * Saves lang as the app's language and starts the intent with it.
     */
    public static void start(Context context, String lang, Intent intent) {
        context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_LANG, lang).apply();
        apply(context.getApplicationContext().getResources(), lang);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void apply(Resources resources, String lang) {
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(new Locale(lang));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
