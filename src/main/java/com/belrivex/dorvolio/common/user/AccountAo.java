/*
 * Request object holding a user id; its constructor sets the inherited productId and appKey to
 * null.
 */
package com.belrivex.dorvolio.common.user;

import com.belrivex.dorvolio.common.user.BaseAo;

public class AccountAo extends BaseAo {
    public AccountAo() {
        productId = null;
        appKey = null;
    }

    public String userId;

}
