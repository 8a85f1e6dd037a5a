package com.dorvolio.pay.response;

import java.io.Serializable;

/**
 * The acknowledged subscription a new one replaces.
 */
public class GPTokenAndOrderId implements Serializable {

    public String oldOrdId;

    public String oldPurchaseToken;
}
