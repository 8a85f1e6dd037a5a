package com.dorvolio.pay.requestAo;

import com.belrivex.dorvolio.common.user.BaseAo;

/**
 * Asks the server to check a third-party (Paytm) order with the result the Paytm app returned.
 */
public class OrderStatusAo extends BaseAo {

    public String userId;

    public String channel;

    public String bizOrderId;

    public String thirdOrderId;

    public String checkSum;
}
