/*
 * Abstract sink for decoded objects, holding the provider registry that implementations use to
 * find receivers.
 */
package com.belrivex.dorvolio.message.dispatch;

import com.belrivex.dorvolio.message.codec.ProviderRegistry;

public abstract class MessageHandler {
    protected ProviderRegistry registry;

    public MessageHandler(ProviderRegistry registry) {
        this.registry = registry;
    }

    public abstract void dispatch(Object o);
}
