package com.telritix.metu.metu.purchase.data;

import com.telritix.metu.common.user.BaseAo;

public class AccountAo extends BaseAo {
    /**
     * Nulls the productId and appKey inherited from BaseAo for this request.
     */
    public AccountAo() {
        productId = null;
        appKey = null;
    }

    public String userId;

}
