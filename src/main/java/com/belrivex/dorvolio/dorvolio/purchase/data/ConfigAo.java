package com.belrivex.dorvolio.dorvolio.purchase.data;

import com.belrivex.dorvolio.common.user.BaseAo;

public class ConfigAo extends BaseAo {
    /**
     * A boxed Integer, so biz may be null when left unset.
     */
    public Integer biz;

    public String key;

    public String uId;
}
