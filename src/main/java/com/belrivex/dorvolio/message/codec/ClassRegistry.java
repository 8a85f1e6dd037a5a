/*
 * Contract for recording which class an integer command code maps to.
 */
package com.belrivex.dorvolio.message.codec;

public interface ClassRegistry {
    void registerClass(int cmd, Class Class);
}
