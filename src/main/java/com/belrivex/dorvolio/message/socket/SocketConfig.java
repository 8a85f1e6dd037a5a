/*
 * Holds one set of connection and identity values, built in two steps. A SocketConfigBuilder takes
 * host and port in its constructor. Optional chained setters fill app id, user id, token and app
 * key, and any left unset stay null. build copies every builder field into a new SocketConfig, so
 * each call gives a fresh instance and later setter calls do not change configs already built.
 */
package com.belrivex.dorvolio.message.socket;

/**
 * Where the socket connects and who it authenticates as.
 */
public class SocketConfig {

    private final String host;
    private final int port;
    private final String appId;
    private final String userId;
    private final String token;
    private final String appKey;

    /**
     * Private, so a SocketConfig can only come from build; the builder's values are read once,
     * here.
     */
    private SocketConfig(SocketConfigBuilder builder) {
        host = builder.host;
        port = builder.port;
        appId = builder.appId;
        userId = builder.userId;
        token = builder.token;
        appKey = builder.appKey;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getAppKey() {
        return appKey;
    }

    public static class SocketConfigBuilder {
        private final String host;
        private final int port;
        private String appId;
        private String userId;
        private String token;
        private String appKey;

        public SocketConfigBuilder(String host, int port) {
            this.host = host;
            this.port = port;
        }

        public SocketConfigBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public SocketConfigBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public SocketConfigBuilder setToken(String token) {
            this.token = token;
            return this;
        }

        public SocketConfigBuilder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public SocketConfig build() {
            return new SocketConfig(this);
        }
    }
}
