package com.dorvolio.pay;

/**
 * Outcome of a server check of a Play purchase (PayManager2).
 */
public interface PayCallback {

    void onSuccess(Object data);

    void onError(Throwable throwable);
}
