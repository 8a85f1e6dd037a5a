package com.belrivex.dorvolio.message.pojo;

/**
 * Push 2005: the peer left the channel.
 */
public class ExitChannelMessage {

    private String cname;
    public String liveId;

    public String getCname() {
        return cname;
    }
}
