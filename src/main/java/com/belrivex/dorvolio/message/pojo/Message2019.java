package com.belrivex.dorvolio.message.pojo;

/**
 * Push 2019: the state of the anchor in a link changed.
 */
public class Message2019 {

    public String linkAppId;
    public String linkUserId;
}
