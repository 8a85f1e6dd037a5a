package com.belrivex.dorvolio.message.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The socket stack's registry of the listeners the app hands in, by their interface.
 */
public class ServiceManager {

    private static final Map<Class, Object> services = new ConcurrentHashMap<>();

    public static <T> void register(Class<T> type, T service) {
        if (service == null) {
            services.remove(type);
        } else {
            services.put(type, service);
        }
    }

    public static <T> T getService(Class<T> type) {
        return type.cast(services.get(type));
    }
}
