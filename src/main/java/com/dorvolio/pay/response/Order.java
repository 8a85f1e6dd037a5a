package com.dorvolio.pay.response;

import java.io.Serializable;

/**
 * A created order. The third-party payment details come as a JSON string in extra
 * (OrderResponseExtra).
 */
public class Order implements Serializable {

    public String orderId;

    public String extra;

    public String getExtra() {
        return extra;
    }
}
