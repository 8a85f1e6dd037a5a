/*
 * Keeps the list of receiver providers that are consulted when decoded objects are dispatched.
 */
package com.belrivex.dorvolio.message.codec;

import java.util.List;

public interface ProviderRegistry {
    void removeProvider(ReceiverProvider provider);

    void addProvider(ReceiverProvider provider);

    List<ReceiverProvider> getProviders();
}
