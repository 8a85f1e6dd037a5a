package com.belrivex.dorvolio.message.security;

/**
 * Reads the fields of a frame header: magic (2), length (4), version (1), command (2), sequence (2), reserved (4).
 */
public class MessageSecurity {

    public static int readCmd(byte[] head) {
        return ((head[7] & 0xFF) << 8) | (head[8] & 0xFF);
    }
}
