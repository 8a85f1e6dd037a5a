/*
 * Reports token authentication outcomes: one success case carrying the token and three failure
 * cases. Unlike the other callbacks here, it is resolved through ServiceLocator, so callers share
 * one cached instance.
 */
package com.belrivex.service.message;

import com.belrivex.service.locator.ServiceImplName;
import com.belrivex.service.locator.ServiceLocator;

import java.io.Serializable;

@ServiceImplName(ServiceLocator.tokenCallbackClass)
public interface ITokenCallback extends Serializable  {

    void onSuccess(String token);

    void onError(AuthStatusCallback.ErrorCode errorCode);

    void onTokenIncorrect();

    void onTokenInvalid();
}
