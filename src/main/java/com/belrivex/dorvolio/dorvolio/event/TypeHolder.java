/*
 * Holds one int type; TYPE_INACTIVE (0) and TYPE_ACTIVE (1) are the defined values, though any int
 * is accepted.
 */
package com.belrivex.dorvolio.dorvolio.event;

/**
 * 含义：类型持有器，携带一个类型值
 *
 */
public class TypeHolder {
     public int type;
     public static final int TYPE_INACTIVE = 0;
     public static final int TYPE_ACTIVE = 1;

    public TypeHolder(int type) {
        this.type = type;
    }
}
