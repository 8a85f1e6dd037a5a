/*
 * Forwards the configuration getters of IAppInfoService to the static AppConfig class, and the
 * QA-mode setter too, so callers see whatever AppConfig holds at the moment of the call. The class
 * keeps no fields of its own; it is Serializable but has no state to write. Only getPackAgeName
 * differs: it returns a fixed literal instead of reading AppConfig.
 */
package com.belrivex.dorvolio.api;

import com.belrivex.service.app.IAppInfoService;
import com.belrivex.dorvolio.common.user.AppConfig;

import java.io.Serializable;

public class IAppInfoServiceImpl implements IAppInfoService, Serializable {


    @Override
    public String getSocketIpQa() {
        return AppConfig.getSocketIpQa();
    }

    @Override
    public String getSocketIpPro() {
        return AppConfig.getSocketIpPro();
    }

    @Override
    public String getAgoraAppidQa() {
        return AppConfig.getAgoraAppidQa();
    }

    @Override
    public String getAgoraAppidPro() {
        return AppConfig.getAgoraAppidPro();
    }

    @Override
    public String getUrlPrivacy() {
        return AppConfig.getUrlPrivacy();
    }

    @Override
    public String getUrlProtocol() {
        return AppConfig.getUrlProtocol();
    }

    @Override
    public String getHttpIpQa() {
        return AppConfig.getHttpIpQa();
    }

    @Override
    public String getHttpIpPro() {
        return AppConfig.getHttpIpPro();
    }

    @Override
    public String getAppSecret() {
        return AppConfig.getAppSecret();
    }

    @Override
    public String getNetAppKey() {
        return AppConfig.getNetAppKey();
    }

    @Override
    public String getAppId() {
        return AppConfig.getAppId();
    }

    @Override
    public String getGatewayAppSecret() {
        return AppConfig.getGatewayAppSecret();
    }

    @Override
    public String getAppKey() {
        return AppConfig.getAppKey();
    }

    @Override
    public boolean isQA() {
        return AppConfig.isQA();
    }

    @Override
    public void setQA(int ismode) {
        // The int is passed through unchanged, so how it maps to the boolean that isQA reports is
        // decided entirely by AppConfig.
        AppConfig.setQA(ismode);
    }

    @Override
    public String getOssProductId() {
        return AppConfig.getOssProductId();
    }

    @Override
    public String getIMRongKey() {
        return AppConfig.getIMRongKey();
    }

    @Override
    public String getPackAgeName() {
        // Returned as a constant, so unlike the other getters it does not depend on AppConfig or
        // on the mode set through setQA.
        return "com.telritix.metu";
    }
}
