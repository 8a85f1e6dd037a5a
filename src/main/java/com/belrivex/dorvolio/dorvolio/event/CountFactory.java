/*
 * Mutable holder for one int count, built directly or via the static of factory.
 */
package com.belrivex.dorvolio.dorvolio.event;

public class CountFactory {
    public int count;
    public static CountFactory of(int count) {
        return new CountFactory(count);
    }

    public CountFactory(int count) {
        this.count = count;
    }
}
