package com.belrivex.dorvolio.dorvolio.purchase.data;

import java.io.Serializable;

/**
 * One server setting: a key and its value.
 */
public class ConfigBean<T> implements Serializable {
    private String key;
    private T value;

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }
}
