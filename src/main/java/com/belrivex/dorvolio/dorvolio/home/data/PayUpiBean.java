/*
 * Serializable payment record with an order id, response text and two app name strings.
 */
package com.belrivex.dorvolio.dorvolio.home.data;

import java.io.Serializable;

public class PayUpiBean implements Serializable {
    public String orderId;
    public String response;
    public String uipAppName;
    public String uipAppPageName;
}
