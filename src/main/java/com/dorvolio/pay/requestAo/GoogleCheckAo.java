/*
 * Request fields for checking a Google purchase: package, receipt, subscription, token, signature
 * and extras. The constructor nulls the inherited productId and appKey.
 */
package com.dorvolio.pay.requestAo;

import com.belrivex.dorvolio.common.user.BaseAo;

public class GoogleCheckAo extends BaseAo {

    public String packageName;

    public String receipt;

    public String subscriptionId;

    public String payToken;

    public String sign;

    public String extra;
    public String payProductId;

    public GoogleCheckAo() {
        productId = null;
        appKey = null;
    }
}
