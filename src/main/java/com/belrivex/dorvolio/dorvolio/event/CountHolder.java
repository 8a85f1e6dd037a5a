/*
 * Mutable holder for one int count, set at construction.
 */
package com.belrivex.dorvolio.dorvolio.event;

/**
 * 仅携带一个int计数
 *
 */
public class CountHolder {
    public int count;

    public CountHolder(int count) {
        this.count = count;
    }
}
