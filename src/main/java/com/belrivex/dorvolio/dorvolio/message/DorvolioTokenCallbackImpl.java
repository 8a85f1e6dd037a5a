package com.belrivex.dorvolio.dorvolio.message;

import android.os.Handler;
import android.os.Looper;

import com.belrivex.dorvolio.dorvolio.ActivityLauncher;
import com.belrivex.dorvolio.dorvolio.start.SocketManager;
import com.belrivex.service.message.AuthStatusCallback;
import com.belrivex.service.message.ITokenCallback;
import com.dynamicload.framework.util.AppContextHolder;

/**
 * Hears how the socket's auth ended. Accepted: the socket is marked authed. A wrong or stale token:
 * the user is logged out as the app's logout does it (socket closed, IM token and registration
 * cleared) and the login screen opens, on the main thread.
 */
public class DorvolioTokenCallbackImpl implements ITokenCallback {

    private static volatile boolean authed;

    /**
     * True from an accepted auth until the next refused one.
     */
    public static boolean isAuthed() {
        return authed;
    }

    @Override
    public void onSuccess(String token) {
        authed = true;
    }

    @Override
    public void onError(AuthStatusCallback.ErrorCode errorCode) {
        if (errorCode == AuthStatusCallback.ErrorCode.TOKEN_INCORRECT || errorCode == AuthStatusCallback.ErrorCode.TOKEN_INVALID) {
            logout();
        } else {
            authed = false;
        }
    }

    @Override
    public void onTokenIncorrect() {
        logout();
    }

    @Override
    public void onTokenInvalid() {
        logout();
    }

    private void logout() {
        authed = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SocketManager.getInstance().logout();
                ActivityLauncher.logoutToLogin(AppContextHolder.getContext());
            }
        });
    }
}
