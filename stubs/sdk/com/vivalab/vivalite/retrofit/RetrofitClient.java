// Stand-in for the maker's HTTP wrapper SDK (not available): builds the Retrofit 2 / OkHttp 3 client.
// Base URL: the system property "http.base.url" when set, else the host of the settings given to init
// (the release or QA host, per setReleaseServer), else http://127.0.0.1:8080/.
// The client sends JSON (Gson), returns RxJava 2 types, adds the settings' language/client/device headers,
// then the interceptors added to RetrofitRequestBuilder.getDefault() (the app's own, in the order added).
package com.vivalab.vivalite.retrofit;

import android.text.TextUtils;
import android.util.Log;

import com.vivalab.vivalite.retrofit.request.RetrofitRequestBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitClient {

    static final String BASE_URL_PROPERTY = "http.base.url";
    static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/";
    private static final String TAG = "RetrofitClient";

    private static RetrofitRequestBuilder settings;
    private static Retrofit retrofit;

    private RetrofitClient() {
    }

    public static RetrofitRequestBuilder newBuilder() {
        return new RetrofitRequestBuilder();
    }

    /** Uses these settings for every service created from now on. */
    public static synchronized void init(RetrofitRequestBuilder builder) {
        settings = builder;
        retrofit = null;
        RetrofitCache.clear();
        RetrofitEvents.setListener(builder == null ? null : builder.getErrorListener());
    }

    /** Drops the client and its settings; the next service is built afresh. */
    public static synchronized void reset() {
        settings = null;
        retrofit = null;
        RetrofitEvents.setListener(null);
    }

    public static <S> S createService(Class<S> serviceClass) {
        S service = RetrofitCache.get(serviceClass);
        if (service == null) {
            service = retrofit().create(serviceClass);
            RetrofitCache.put(serviceClass, service);
        }
        return service;
    }

    static synchronized boolean isDebug() {
        return settings != null && settings.isDebug();
    }

    static synchronized String baseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY);
        if (TextUtils.isEmpty(url) && settings != null) {
            url = settings.getHttpIp();
        }
        if (TextUtils.isEmpty(url)) {
            url = DEFAULT_BASE_URL;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        return url.endsWith("/") ? url : url + "/";
    }

    private static synchronized Retrofit retrofit() {
        if (retrofit == null) {
            final RetrofitRequestBuilder current = settings != null ? settings : new RetrofitRequestBuilder();
            OkHttpClient.Builder http = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request.Builder request = chain.request().newBuilder();
                            header(request, "language", current.getLanguage());
                            header(request, "localeLanguage", current.getLocaleLanguage());
                            header(request, "clientId", current.getClientId());
                            header(request, "deviceId", current.getDeviceId());
                            header(request, "appVersion", current.getAppVersion());
                            Response response = chain.proceed(request.build());
                            if (current.isDebug() && response != null) {
                                Log.d(TAG, response.request().method() + " " + response.request().url() + " -> " + response.code());
                            }
                            return response;
                        }
                    });
            for (Interceptor interceptor : RetrofitRequestBuilder.getDefault().getInterceptors()) {
                http.addInterceptor(interceptor);
            }
            if (settings != null && settings != RetrofitRequestBuilder.getDefault()) {
                for (Interceptor interceptor : settings.getInterceptors()) {
                    http.addInterceptor(interceptor);
                }
            }
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl())
                    .client(http.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    private static void header(Request.Builder request, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            request.header(name, value);
        }
    }
}
