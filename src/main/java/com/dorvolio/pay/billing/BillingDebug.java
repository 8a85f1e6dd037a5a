/*
 * Offers a static hook taking a client and product id; its body is empty.
 */
package com.dorvolio.pay.billing;

public class BillingDebug {
    public static void logBillingEvent(Object client, String productId) {
    }

}
