/*
 * Mutable holder for one int value named num, set at construction.
 */
package com.belrivex.dorvolio.dorvolio.event;

/**
 * 仅携带一个int值
 *
 */
public class IntHolder {
    public int num;

    public IntHolder(int num) {
        this.num = num;
    }
}
