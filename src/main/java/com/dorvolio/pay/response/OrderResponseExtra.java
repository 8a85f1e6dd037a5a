package com.dorvolio.pay.response;

import java.io.Serializable;

/**
 * The JSON in Order.extra: Paytm app fields (txnToken, thirdAmount, thirdOrderId, mid), a UPI link,
 * a web payment page, and the subscription change type.
 */
public class OrderResponseExtra implements Serializable {

    public String mid;

    public double thirdAmount;

    /**
     * 0 upgrade, 1 downgrade; null for no change.
     */
    public Integer subUpGrade;

    public String txnToken;

    public String thirdOrderId;

    public String thirdPayUrl;

    public String upi;

    /**
     * True when the UPI link is to be opened from PaymentActivity.
     */
    public boolean notice;
}
