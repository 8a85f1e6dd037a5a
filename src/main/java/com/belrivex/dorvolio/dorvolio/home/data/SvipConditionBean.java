/*
 * Serializable condition with level, days and diamonds integers, each defaulting to 0.
 */
package com.belrivex.dorvolio.dorvolio.home.data;

import java.io.Serializable;

public class SvipConditionBean implements Serializable {
    public int level;
    public int days;
    public int diamonds;
}
