package com.belrivex.dorvolio.message.security;

/**
 * CRC-16/CCITT (polynomial 0x1021, start 0xFFFF) of a frame's bytes after the magic, big-endian.
 */
public class CRC16Util {

    public static byte[] crc16(byte[] data, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return new byte[]{(byte) (crc >> 8), (byte) crc};
    }
}
