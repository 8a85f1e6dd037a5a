// Stand-in for the maker's base SDK (not available): the app's version name.
package com.quvideo.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class VersionUtils {

    private VersionUtils() {
    }

    /** The versionName of the installed package, or "" when it cannot be read. */
    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
