package com.belrivex.dorvolio.message.pojo;

/**
 * Push 2007: a user calls; uid is the caller's numeric id, lianmaiType "0" a free call, eventTime
 * the server's send time in ms.
 */
public class RequestForLianM {

    public String uid;
    public String userId;
    public String appId;
    public String cname;
    public String liveId;
    public String lianmaiType;
    public long eventTime;
}
