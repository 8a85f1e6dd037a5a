/*
 * Plain mutable holder of seven strings, three of them describing a receiver; every field starts
 * null.
 */
package com.belrivex.service.gift;

public class GiftTransactionInfo {
    public String cname;
    public String userId;
    public String appId;
    public String productId;
    public String receiverNickName;
    public String receiverAppId;
    public String receiverUserId;
}
