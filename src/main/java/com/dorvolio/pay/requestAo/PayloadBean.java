package com.dorvolio.pay.requestAo;

import java.io.Serializable;

/**
 * Sent as JSON in the extra of a Play purchase check: the order the purchase was made for.
 */
public class PayloadBean implements Serializable {

    public String orderId;

    public String appId;

    public String userId;
}
