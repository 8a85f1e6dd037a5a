/*
 * Serializable wrapper around one boolean white flag, which is false unless set.
 */
package com.belrivex.dorvolio.dorvolio.home.data;

import java.io.Serializable;

public class UserCheckBean implements Serializable {
    public boolean white;
}
