/*
 * Holds the body of an effect gift push, read-only through getters: who sent it, who received it,
 * and which goods and how many.
 */
package com.belrivex.dorvolio.message.pojo;

/**
 * Push: a gift with an effect was sent in the call.
 */
public class SpecialEffectGift {

    private String senderHeadImage;
    private String senderNickName;
    private String senderUserId;
    private String receiverNickName;
    /**
     * The count of goods sent, kept apart from goodsId, which says which goods they are.
     */
    private int goodsNum;
    private int goodsId;
    private String goodsName;

    public String getSenderHeadImage() {
        return senderHeadImage;
    }

    public String getSenderNickName() {
        return senderNickName;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public String getReceiverNickName() {
        return receiverNickName;
    }

    public int getGoodsNum() {
        return goodsNum;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }
}
