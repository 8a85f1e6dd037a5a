// Stand-in for MMKV (com.tencent.mmkv; the served AAR needs a native library that does not run on
// a JVM). The app only initializes it: this makes the storage folder and returns its path.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;

public class MMKV {

    private static String rootDir;

    public static synchronized String initialize(Context context) {
        if (rootDir == null) {
            File dir = new File(context.getFilesDir(), "mmkv");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IllegalStateException("cannot create " + dir);
            }
            rootDir = dir.getAbsolutePath();
        }
        return rootDir;
    }
}
