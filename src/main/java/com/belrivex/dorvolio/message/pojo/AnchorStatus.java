package com.belrivex.dorvolio.message.pojo;

/**
 * Push: an anchor's online status changed.
 */
public class AnchorStatus {

    public String appId;
    public String userId;
    public String status;
    public String id;
}
