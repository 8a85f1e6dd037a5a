/*
 * Serializable order result holding the order id, third-party amount, ids, token and pay URL, plus
 * upgrade fields.
 */
package com.telritix.metu.metu.purchase.data;

import java.io.Serializable;

public class Order implements Serializable {


    public String orderId;
    public String mid;
    public Double thirdAmount;

    public Integer subUpGrade;

    public String oldPayProductId;
    public String txnToken;
    public String thirdOrderId;
    public String thirdPayUrl;
}
