/*
 * Shares two executors: a main-looper Handler for UI work and delayed posts, and a cached thread
 * pool that creates threads as needed and reuses idle ones.
 */
package com.belrivex.dorvolio.common.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the main thread or on a background thread.
 */
public class ThreadUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService WORKER = Executors.newCachedThreadPool();

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this call returns; on any other
        // thread it is queued on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    public static void runInBackground(Runnable runnable) {
        WORKER.execute(runnable);
    }

    public static void runOnWorkThread(Runnable runnable) {
        // Uses the same pool as runInBackground.
        WORKER.execute(runnable);
    }
}
