/*
 * Request object extending BaseAo that carries only a user id.
 */
package com.dorvolio.pay.requestAo;

import com.belrivex.dorvolio.common.user.BaseAo;

public class PayWayAo extends BaseAo {

    public String userId;
}
