package com.belrivex.dorvolio.common.user;

/**
 * The app's ids, keys and server addresses. Each comes from a setting (a system property, given
 * by whoever starts the app) whose default points at this machine; QA and production use the
 * same settings.
 */
public class AppConfig {

    public static final String APP_KEY = setting("metu.appKey", "metu-app-key");

    /** Remote-config fetch mode: 0 takes the defaults shipped with the app until a fetch succeeds. */
    public static final int REMOTE_CONFIG_MODE = 0;

    private static int env = Integer.parseInt(setting("metu.qa", "0"));

    private static String setting(String key, String fallback) {
        return System.getProperty(key, fallback);
    }

    private static String host() {
        return setting("metu.server.host", "127.0.0.1");
    }

    private static String httpBase() {
        return "http://" + host() + ":" + setting("metu.server.httpPort", "8080") + "/";
    }

    public static String getAppId() {
        return setting("metu.appId", "10086");
    }

    public static String getAppKey() {
        return APP_KEY;
    }

    public static String getNetAppKey() {
        return setting("metu.netAppKey", "metu-net-key");
    }

    public static String getAppSecret() {
        return setting("metu.appSecret", "metu-app-secret");
    }

    public static String getGatewayAppSecret() {
        return setting("metu.gatewaySecret", "metu-gateway-secret");
    }

    public static boolean isQA() {
        return env == 1;
    }

    public static void setQA(int mode) {
        env = mode;
    }

    public static String getHttpIpQa() {
        return httpBase();
    }

    public static String getHttpIpPro() {
        return httpBase();
    }

    public static String getSocketIpQa() {
        return host();
    }

    public static String getSocketIpPro() {
        return host();
    }

    public static String getAgoraAppidQa() {
        return setting("metu.agoraAppId", "metu-rtc");
    }

    public static String getAgoraAppidPro() {
        return setting("metu.agoraAppId", "metu-rtc");
    }

    public static String getIMRongKey() {
        return setting("metu.imKey", "metu-im");
    }

    public static String getUrlPrivacy() {
        return httpBase() + "privacy.html";
    }

    public static String getUrlProtocol() {
        return httpBase() + "agreement.html";
    }

    public static String getOssProductId() {
        return setting("metu.ossProductId", "metu-public");
    }

    public static String getOssBucket() {
        return setting("metu.ossBucket", "metu-private");
    }
}
