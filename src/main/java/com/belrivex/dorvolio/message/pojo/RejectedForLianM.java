package com.belrivex.dorvolio.message.pojo;

/**
 * Push 2006: the call was refused (reason 1) or cancelled (reason 2).
 */
public class RejectedForLianM {

    private String linkUserId;
    private int reason;
    public String cname;
    public String liveId;

    public String getLinkUserId() {
        return linkUserId;
    }

    public int getReason() {
        return reason;
    }
}
