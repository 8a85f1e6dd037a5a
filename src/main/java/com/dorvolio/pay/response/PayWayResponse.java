package com.dorvolio.pay.response;

import java.io.Serializable;

/**
 * One pay channel the server offers.
 */
public class PayWayResponse implements Serializable {

    /**
     * 0 gems, otherwise membership.
     */
    public int payType;

    public String payChannel;

    /**
     * Bonus rate, e.g. 0.1 for 10% more gems.
     */
    public double presentRate;

    public String icon;

    /**
     * Local selection state, not sent by the server.
     */
    public boolean isSelect;
}
