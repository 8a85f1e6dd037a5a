// Stand-in for the maker's common app SDK (not available): the app's version name.
package com.quvideo.common.app;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppVerUtils {

    private AppVerUtils() {
    }

    /** The versionName of the installed package, or "" when it cannot be read. */
    public static String getVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
