package com.belrivex.dorvolio.common.user;

import java.io.Serializable;

/**
 * Gateway request body: the request object under "business".
 */
public class BusinessAo<T> implements Serializable {

    public T business;
}
