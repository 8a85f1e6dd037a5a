package com.dorvolio.pay.requestAo;

import com.belrivex.dorvolio.common.user.BaseAo;

/**
 * The raw result a UPI app returned for an order.
 */
public class UpiCallbackAo extends BaseAo {

    public String orderId;

    public String response;

    public String uipAppName;

    public String uipAppPageName;

    public Integer androidVersion;
}
