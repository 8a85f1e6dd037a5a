/*
 * Request that selects pay products by channel, config, type and item type. The constructor nulls
 * the inherited productId and appKey.
 */
package com.dorvolio.pay.requestAo;

import com.belrivex.dorvolio.common.user.BaseAo;

public class PayProductAo extends BaseAo {

    public Integer channel;

    public String configId;

    public Integer type;

    public Integer itemType;

    public long userPrimaryKey;

    public PayProductAo() {
        productId = null;
        appKey = null;
    }
}
