// Stand-in for the maker's HTTP wrapper SDK (not available): the settings of the HTTP client.
// The interceptors of getDefault() are added to every client the wrapper builds.
package com.vivalab.vivalite.retrofit.request;

import com.vivalab.vivalite.retrofit.RetrofitEvents;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

public class RetrofitRequestBuilder {

    private static final RetrofitRequestBuilder DEFAULT = new RetrofitRequestBuilder();

    private boolean releaseServer = true;
    private boolean debug;
    private RetrofitEvents.Listener errorListener;
    private String language;
    private String localeLanguage;
    private String clientId;
    private String deviceId;
    private String httpIpQa;
    private String httpIpPro;
    private String appVersion;
    private final List<Interceptor> interceptors = new ArrayList<>();

    public static RetrofitRequestBuilder getDefault() {
        return DEFAULT;
    }

    public RetrofitRequestBuilder setReleaseServer(boolean releaseServer) {
        this.releaseServer = releaseServer;
        return this;
    }

    public RetrofitRequestBuilder setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public RetrofitRequestBuilder setErrorListener(RetrofitEvents.Listener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    public RetrofitRequestBuilder setLanguage(String language) {
        this.language = language;
        return this;
    }

    public RetrofitRequestBuilder setLocaleLanguage(String localeLanguage) {
        this.localeLanguage = localeLanguage;
        return this;
    }

    public RetrofitRequestBuilder setClientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public RetrofitRequestBuilder setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public RetrofitRequestBuilder setHttpIpQa(String httpIpQa) {
        this.httpIpQa = httpIpQa;
        return this;
    }

    public RetrofitRequestBuilder setHttpIpPro(String httpIpPro) {
        this.httpIpPro = httpIpPro;
        return this;
    }

    public RetrofitRequestBuilder setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    /** Adds an interceptor; one already added of the same class is replaced, so repeated set-ups do not stack. */
    public synchronized RetrofitRequestBuilder addInterceptor(Interceptor interceptor) {
        for (int i = 0; i < interceptors.size(); i++) {
            if (interceptors.get(i).getClass() == interceptor.getClass()) {
                interceptors.set(i, interceptor);
                return this;
            }
        }
        interceptors.add(interceptor);
        return this;
    }

    public boolean isReleaseServer() {
        return releaseServer;
    }

    public boolean isDebug() {
        return debug;
    }

    public RetrofitEvents.Listener getErrorListener() {
        return errorListener;
    }

    public String getLanguage() {
        return language;
    }

    public String getLocaleLanguage() {
        return localeLanguage;
    }

    public String getClientId() {
        return clientId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /** The host of the server chosen by setReleaseServer. */
    public String getHttpIp() {
        return releaseServer ? httpIpPro : httpIpQa;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public synchronized List<Interceptor> getInterceptors() {
        return new ArrayList<>(interceptors);
    }
}
