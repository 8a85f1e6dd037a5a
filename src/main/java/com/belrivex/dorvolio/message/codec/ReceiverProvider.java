/*
 * Supplies callbacks for an object's class; valid decides whether dispatch consults this provider
 * at all.
 */
package com.belrivex.dorvolio.message.codec;

import com.belrivex.service.message.ResultCallback;

import java.util.List;

public interface ReceiverProvider {
    List<ResultCallback> getReceivers(Class clazz);

    boolean valid();
}
