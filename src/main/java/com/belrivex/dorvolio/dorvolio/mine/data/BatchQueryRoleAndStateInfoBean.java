package com.belrivex.dorvolio.dorvolio.mine.data;

import java.io.Serializable;

/**
 * Online state of one user: "0" online, "1" busy, "2" offline.
 */
public class BatchQueryRoleAndStateInfoBean implements Serializable {
    public String state;
}
