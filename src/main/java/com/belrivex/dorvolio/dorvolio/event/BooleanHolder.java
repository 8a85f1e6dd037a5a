/*
 * Mutable holder for one boolean flag, set at construction.
 */
package com.belrivex.dorvolio.dorvolio.event;

/**
 * 仅携带一个boolean变量
 *
 */
public class BooleanHolder {
    public boolean enabled;

    public BooleanHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
