/*
 * One-method completion hook, passed as the last argument of
 * DorvolioService.startGoRandomFinishActivity.
 */
package com.belrivex.service.dorvolio;

public interface Callback{
    void onFinished();
}
