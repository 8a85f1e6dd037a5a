/*
 * Holds tokenKey, a public non-final static string that any code can reassign.
 */
package com.belrivex.service.rongim;

public class RongImConfig {
    public static String tokenKey = "RONGIMTOKENKEY";
}
