/*
 * Generic single-method callback that delivers one value of type T.
 */
package com.belrivex.service.message;

public interface ResultCallback<T> {
    void onResult(T data);
}
