/*
 * Lazily creates and caches one implementation object per service interface. getService reads the
 * interface's ServiceImplName and loads that class by name through reflection. It stores the
 * instance in a shared static map keyed by the interface and returns the cached instance on later
 * calls.
 */
package com.belrivex.service.locator;

import java.util.HashMap;

public class ServiceLocator {

    /**
     * Fully qualified names loaded by Class.forName, so the compiler does not check them. Moving
     * or renaming an implementation class without updating its string makes getService throw at
     * runtime.
     */
    public static final String rongIMServiceClass = "io.rong.imkit.api.IRongIMServiceImp";
    public static final String agoraServiceClass = "io.agora.openlive.service.IArgoraServiceImp";
    public static final String socketServiceClass = "com.belrivex.dorvolio.message.api.SocketServiceImp";
    public static final String appInfoServiceClass = "com.belrivex.dorvolio.api.IAppInfoServiceImpl";
    public static final String tokenCallbackClass = "com.belrivex.dorvolio.dorvolio.message.DorvolioTokenCallbackImpl";
    public static final String dorvolioServiceClass = "com.belrivex.dorvolio.dorvolio.api.DorvolioServiceImp";
    public static final String payServiceClass = "com.dorvolio.pay.api.PayServiceImp";
    public static final String ossServiceClass = "mahal.com.oss.api.OssServiceImp";
    public static final String giftServiceClass = "whh.gift.api.GiftServiceImp";
    public static final String dbServiceClass = "com.belrivex.db.api.DBServiceImp";


    public static HashMap<Class, Object> hashMap = new HashMap();

    public static <T> T getService(Class<T> cls) {
        if (hashMap.get(cls) != null) {
            return (T) hashMap.get(cls);
        }
        String GetClass = "";
        // An interface without the annotation fails here rather than at class loading.
        if (cls.isAnnotationPresent(ServiceImplName.class)) {
            ServiceImplName serviceClass = cls.getAnnotation(ServiceImplName.class);
            GetClass = serviceClass.value();
        } else {
            throw new RuntimeException("not isAnnotationPresent GetClass ");
        }
        try {
            // The named class needs an accessible no-argument constructor. The cast is unchecked,
            // so a class that does not implement the interface fails where the caller uses the
            // result, not here.
            T object = (T) Class.forName(GetClass).newInstance();
            hashMap.put(cls, object);
            return object;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        // Reached after a load or instantiation failure, whose stack trace has already been
        // printed.
        throw new RuntimeException("not find class");

    }
}
