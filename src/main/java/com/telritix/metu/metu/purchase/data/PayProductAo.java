package com.telritix.metu.metu.purchase.data;

import com.telritix.metu.common.user.BaseAo;

public class PayProductAo extends BaseAo {

    public Integer channel;

    public String configId;

    public Integer type;

    public Integer itemType;

    /**
     * Clears the inherited productId and appKey, like the other request constructors here.
     */
    public PayProductAo() {
        productId = null;
        appKey = null;
    }
}
