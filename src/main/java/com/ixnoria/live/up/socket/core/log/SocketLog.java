package com.ixnoria.live.up.socket.core.log;

import android.util.Log;

/**
 * Log lines of the socket core, all under one tag.
 */
public class SocketLog {
    private static final String TAG = "SocketLog";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
