package com.belrivex.dorvolio.message.pojo;

/**
 * A socket life-cycle action (connected, failed, disconnected, thread started or stopped).
 */
public class ConnectionEvent {

    private final String action;

    public ConnectionEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
