package com.ixnoria.live.up.socket.core.utils;

/**
 * Big-endian int to byte conversions for frame headers.
 */
public class BytesUtils {

    /**
     * The low 16 bits of value as 2 bytes, high byte first.
     */
    public static byte[] intTo2Bytes(int value) {
        return new byte[]{(byte) (value >>> 8), (byte) value};
    }

    /**
     * All 32 bits of value as 4 bytes, high byte first.
     */
    public static byte[] intToBytes2(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
