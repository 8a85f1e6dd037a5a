package com.belrivex.dorvolio.dorvolio.network.data;

import java.io.Serializable;

/**
 * The IM token the IM client connects with.
 */
public class IMUserTokenBean implements Serializable {
    public String imToken;
}
