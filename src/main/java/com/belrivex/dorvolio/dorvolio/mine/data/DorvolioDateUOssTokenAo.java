package com.belrivex.dorvolio.dorvolio.mine.data;

import java.io.Serializable;

/**
 * Does not extend BaseAo, so productId, appKey, timestamp and sign are declared here.
 */
public class DorvolioDateUOssTokenAo implements Serializable {

    public String  productId;
    public String  appKey;
    public String  timestamp;
    public String  sign;
    public String  fileName;
    public String privatelyStore;
}
