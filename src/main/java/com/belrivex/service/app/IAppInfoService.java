/*
 * Configuration accessor resolved through ServiceLocator, returning app keys, secrets, ids, hosts
 * and policy links. The host and app-id getters come in Qa and Pro pairs. setQA is the only setter
 * and takes an int, while isQA answers a boolean; how one maps to the other is left to the
 * implementation.
 */
package com.belrivex.service.app;

import com.belrivex.service.locator.ServiceImplName;
import com.belrivex.service.locator.ServiceLocator;

import java.io.Serializable;

@ServiceImplName(ServiceLocator.appInfoServiceClass)
public interface IAppInfoService extends Serializable {
    void setQA(int env);

    String getAppKey();

    String getNetAppKey();

    String getAppId();

    String getGatewayAppSecret();

    String getAppSecret();

    String getOssProductId();

    boolean isQA();

    String getHttpIpQa();

    String getHttpIpPro();

    String getSocketIpQa();

    String getSocketIpPro();

    String getAgoraAppidPro();

    String getAgoraAppidQa();

    String getIMRongKey();

    String getUrlPrivacy();

    String getUrlProtocol();

    String getPackAgeName();


}
