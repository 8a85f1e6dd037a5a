/*
 * Delivers each decoded object to callbacks chosen by its runtime class. It walks every provider
 * from the registry, skips those that report invalid, and calls onResult on each receiver the
 * provider lists for that class.
 */
package com.belrivex.dorvolio.message.dispatch;

import com.ixnoria.live.up.socket.core.log.SocketLog;
import com.belrivex.service.message.ResultCallback;
import com.belrivex.dorvolio.message.codec.ProviderRegistry;
import com.belrivex.dorvolio.message.codec.ReceiverProvider;

import java.util.List;

public class DispatchHandler extends MessageHandler {
    public DispatchHandler(ProviderRegistry registry) {
        super(registry);
    }

    @Override
    public void dispatch(Object o) {
        // Null results, such as a push whose msgType has no registered class, are logged and
        // dropped here.
        if (o == null) {
            SocketLog.e("dispatch failed Because O is " + o);
            return;
        }
        List<ReceiverProvider> providers = registry.getProviders();
        if (providers == null || providers.isEmpty()) {
            SocketLog.w("providers is null When dispath");
        } else {
            SocketLog.w("provider size is " + providers.size());
            // Providers are visited in list order, so one added through MessageRouter.addProvider
            // runs before the built-in route provider, and one object can reach several providers.
            for (ReceiverProvider provider : providers) {
                SocketLog.w("provider is " + provider + " valid = " + provider.valid());
                if (provider.valid()) {
                    List<ResultCallback> receivers
                        = provider.getReceivers(o.getClass());
                    if (receivers == null || receivers.isEmpty()) {
                        SocketLog.w("receivers is null When dispath");
                    } else {
                        for (ResultCallback r : receivers) {
                            r.onResult(o);
                        }
                    }
                } else {
                    SocketLog.w("provider is invalid When dispath");
                }
            }
        }
    }
}
