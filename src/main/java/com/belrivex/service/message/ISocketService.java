/*
 * Controls a socket connection's setup, authentication, reconnect and disconnect through one
 * cached instance from ServiceLocator.
 */
package com.belrivex.service.message;

import android.content.Context;

import com.belrivex.service.locator.ServiceImplName;
import com.belrivex.service.locator.ServiceLocator;

import java.io.Serializable;

@ServiceImplName(ServiceLocator.socketServiceClass)
public interface ISocketService extends Serializable {

    void init(Context context);
    void initThenAuthSocket();
    void reConnect();
    public void disConnect();
}
