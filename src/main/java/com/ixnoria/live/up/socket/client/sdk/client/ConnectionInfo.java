/*
 * An immutable host and port pair. toString gives "host:port", so host "h" and port 80 give
 * "h:80", the form ConnectionManager puts in its log lines.
 */
package com.ixnoria.live.up.socket.client.sdk.client;

import java.io.Serializable;

/**
 * The host and port a ConnectionManager connects to.
 */
public final class ConnectionInfo implements Serializable {
    private final String mHost;
    private final int mPort;

    public ConnectionInfo(String host, int port) {
        this.mHost = host;
        this.mPort = port;
    }

    public String getHost() {
        return mHost;
    }

    public int getPort() {
        return mPort;
    }

    @Override
    public String toString() {
        return mHost + ":" + mPort;
    }
}
