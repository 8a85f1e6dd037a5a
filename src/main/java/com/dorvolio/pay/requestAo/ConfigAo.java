package com.dorvolio.pay.requestAo;

import com.belrivex.dorvolio.common.user.BaseAo;

/**
 * Request of the audit (pay) switch query: only the user.
 */
public class ConfigAo extends BaseAo {

    public String userId;
}
