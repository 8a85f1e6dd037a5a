/*
 * Serializable holder for a single string, abVersion.
 */
package com.belrivex.dorvolio.dorvolio.home.data;

import java.io.Serializable;

public class ABBean implements Serializable {
    public String abVersion;
}
