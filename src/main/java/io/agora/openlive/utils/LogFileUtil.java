package io.agora.openlive.utils;

import android.content.Context;

import java.io.File;

/**
 * Where the engine writes its log: a file in the app's external files folder, or in its internal
 * files folder when there is no external storage.
 */
public class LogFileUtil {

    private static final String LOG_FILE_NAME = "agora-rtc.log";

    public static String getLogFile(Context context) {
        File folder = context.getExternalFilesDir(null);
        if (folder == null) {
            folder = context.getFilesDir();
        }
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, LOG_FILE_NAME).getAbsolutePath();
    }
}
