package com.belrivex.service.message;

/**
 * Outcome of the socket's auth: accepted with the token, or refused because the token is wrong or stale.
 */
public interface AuthStatusCallback {

    enum ErrorCode {
        TOKEN_INCORRECT,
        TOKEN_INVALID,
        AUTH_ERROR,
        AUTH_TIMEOUT
    }

    void onSuccess(String token);

    void onTokenIncorrect();

    void onTokenInvalid();
}
