package com.telritix.metu.metu.purchase.data;

import com.telritix.metu.common.user.BaseAo;

public class ConfigAo extends BaseAo {
    /**
     * A boxed Integer, so biz may be null when left unset.
     */
    public Integer biz;

    public String key;
}
