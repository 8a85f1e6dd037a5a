/*
 * Answers process and package questions for the running app. ActivityManager's list of running
 * processes gives the current process name, whether the app's main process is in the foreground,
 * and whether a named process exists. PackageManager supplies launch intents and install checks.
 * The methods share no state and may be called in any order.
 */
package com.belrivex.dorvolio.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;

public class AppProcessUtils {

    /**
     * The class has only static members, so the private constructor keeps it from being
     * instantiated.
     */
    private AppProcessUtils() {
    }

    public static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";

    public static String getCurrentProcessName(Context context) {

        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The entry whose pid equals this process's pid supplies the name; if no entry matches,
        // the loop ends and null is returned.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {

                return process.processName;
            }
        }

        return null;
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null || runningApps.isEmpty()) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo info : runningApps) {
            // Only the process named exactly after the package counts, so a secondary process such
            // as one ending in ":remote" is ignored. Its importance must equal
            // IMPORTANCE_FOREGROUND, so a process that is only IMPORTANCE_VISIBLE yields false.
            if (info.processName.equals(context.getPackageName())
                    && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    public static boolean isProcessRunning(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null || runningApps.isEmpty()) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo info : runningApps) {
            // The match is exact and case-sensitive on the full process name, for example
            // "com.app:push".
            if (info.processName.equals(processName)) {
                return true;
            }
        }

        return false;
    }

    public static Intent getLaunchIntent(Context context, String packageName) {
        // A null context or an empty name returns null without touching PackageManager; a package
        // with no launcher entry also comes back as null.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);

        return intent;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            // Flags 0 asks for the basic record only; any exception, including
            // NameNotFoundException for an absent package, is read as not installed.
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
