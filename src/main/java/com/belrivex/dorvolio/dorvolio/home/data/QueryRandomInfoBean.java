/*
 * Serializable pair of a card count and a randomPrice integer.
 */
package com.belrivex.dorvolio.dorvolio.home.data;

import java.io.Serializable;

public class QueryRandomInfoBean implements Serializable {
    public int cardNum;
    public int randomPrice;
}
