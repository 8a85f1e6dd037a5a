package com.belrivex.dorvolio.dorvolio.home.data;

import java.io.Serializable;

/**
 * Reply of joinActivity: extra is a JSON string (a JoinActivityCardBean for 108, {count} for 109).
 */
public class JoinActivityCardBeanExtra implements Serializable {
    private String extra;

    public String getExtra() {
        return extra;
    }
}
