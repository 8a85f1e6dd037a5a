// Stand-in for the maker's HTTP wrapper SDK (not available): the services made by RetrofitClient, one per interface.
package com.vivalab.vivalite.retrofit;

import java.util.HashMap;
import java.util.Map;

public final class RetrofitCache {

    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    private RetrofitCache() {
    }

    public static synchronized void clear() {
        SERVICES.clear();
    }

    static synchronized <S> S get(Class<S> serviceClass) {
        return serviceClass.cast(SERVICES.get(serviceClass));
    }

    static synchronized void put(Class<?> serviceClass, Object service) {
        SERVICES.put(serviceClass, service);
    }
}
