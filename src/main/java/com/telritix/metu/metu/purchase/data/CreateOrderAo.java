/*
 * Order-creation request with config, price, gold amount, pay way, currency, channel and anchor
 * details; extends the BaseAo from the telritix package.
 */
package com.telritix.metu.metu.purchase.data;

import com.telritix.metu.common.user.BaseAo;

public class CreateOrderAo extends BaseAo {

    public String configId;

    public Float payPrice;

    public String userId;

    public String pmId;

    public String gpProductId;

    public Float goldNum;

    public Integer payWay;


    public String currency;

    public String channel;

    public String anchorUserId;
    public String anchorNickName;

    public Integer payFrom;
}
