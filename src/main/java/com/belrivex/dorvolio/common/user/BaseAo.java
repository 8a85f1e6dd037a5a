package com.belrivex.dorvolio.common.user;

import java.io.Serializable;

/**
 * Fields every gateway request body carries; subclasses null productId and appKey where a request sends none.
 */
public class BaseAo implements Serializable {

    public String appId;

    public String productId;

    public String appKey;
}
