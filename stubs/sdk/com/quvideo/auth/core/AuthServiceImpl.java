// Stand-in for the maker's social sign-in SDK (not available). Google and Facebook sign-in cannot run
// here (no Play services, no Facebook app), so every sign-in ends in onError with ERROR_UNAVAILABLE,
// on the main thread. It never reports a sign-in that did not happen.
package com.quvideo.auth.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.quvideo.auth.api.callback.AuthCallback;
import com.quvideo.auth.api.callback.AuthListener;

public class AuthServiceImpl {

    private static final int ERROR_UNAVAILABLE = -1;
    private static final String MESSAGE_UNAVAILABLE = "sign-in provider not available";

    private final Handler main = new Handler(Looper.getMainLooper());

    public void auth(final int snsType, Activity activity, final AuthListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(snsType, ERROR_UNAVAILABLE, MESSAGE_UNAVAILABLE);
                }
            }
        });
    }

    public void auth(final int snsType, Activity activity, final AuthCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(snsType, ERROR_UNAVAILABLE, MESSAGE_UNAVAILABLE);
                }
            }
        });
    }
}
