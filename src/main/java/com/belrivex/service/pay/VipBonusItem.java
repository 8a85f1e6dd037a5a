/*
 * Serializable pair of int counts, both 0 until set.
 */
package com.belrivex.service.pay;

import java.io.Serializable;

public class VipBonusItem implements Serializable {
    public int diamondNum;
    public int matchCardNum;
}
