/*
 * Listener for login success, failure, logout and kick-out; no arguments are passed.
 */
package com.belrivex.service.message;

public interface LoginStatusListener {
    void onLoginSuccess();

    void onLoginFailed();

    void onLogout();

    void onKickOut();
}
