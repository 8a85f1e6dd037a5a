/*
 * TeaUtil offers two static calls that undo each other for the same key: encrypt pads and
 * enciphers block by block, decrypt deciphers and strips the padding. Both turn the key into four
 * big-endian words through words(), and neither changes the arrays passed in.
 */
package com.belrivex.dorvolio.message.security;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * TEA (32 rounds, 64-bit blocks, big-endian words) over whole bodies: PKCS#7 padding to 8 bytes,
 * each block encrypted on its own. The key is the first 16 bytes of the given key, zero-padded.
 */
public class TeaUtil {

    private static final int DELTA = 0x9E3779B9;
    private static final int ROUNDS = 32;

    public static byte[] encrypt(byte[] plain, byte[] key) {
        int[] k = words(key);
        // Padding is always added, between 1 and 8 bytes: a 13-byte body gets 3 bytes of value 3
        // to reach 16, while a 16-byte body gets a whole extra block of eight 8s, making 24, and
        // an empty body becomes one block of 8s.
        int pad = 8 - plain.length % 8;
        byte[] data = Arrays.copyOf(plain, plain.length + pad);
        Arrays.fill(data, plain.length, data.length, (byte) pad);
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);
        for (int i = 0; i < data.length; i += 8) {
            int v0 = buffer.getInt(i);
            int v1 = buffer.getInt(i + 4);
            // sum grows by DELTA each round; decrypt starts from DELTA * ROUNDS, and since int
            // arithmetic wraps, that equals the sum reached here after the 32nd round.
            int sum = 0;
            for (int r = 0; r < ROUNDS; r++) {
                sum += DELTA;
                v0 += ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
                v1 += ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
            }
            buffer.putInt(i, v0);
            buffer.putInt(i + 4, v1);
        }
        return data;
    }

    /**
     * Reverses encrypt; a body that is not whole blocks or carries a bad padding comes back empty.
     */
    public static byte[] decrypt(byte[] cipher, byte[] key) {
        // Only input made of whole 8-byte blocks can have come from encrypt; anything else,
        // including empty input, yields an empty array instead of an exception.
        if (cipher.length == 0 || cipher.length % 8 != 0) {
            return new byte[0];
        }
        int[] k = words(key);
        byte[] data = cipher.clone();
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);
        for (int i = 0; i < data.length; i += 8) {
            int v0 = buffer.getInt(i);
            int v1 = buffer.getInt(i + 4);
            int sum = DELTA * ROUNDS;
            for (int r = 0; r < ROUNDS; r++) {
                // The rounds run in reverse order to encrypt, undoing v1 before v0 and lowering
                // sum after each round.
                v1 -= ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
                v0 -= ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
                sum -= DELTA;
            }
            buffer.putInt(i, v0);
            buffer.putInt(i + 4, v1);
        }
        // The last byte is read as a signed value, so anything outside 1..8, including bytes above
        // 0x7F, is rejected; only this last byte is checked, not the others in the padding.
        int pad = data[data.length - 1];
        if (pad < 1 || pad > 8) {
            return new byte[0];
        }
        return Arrays.copyOf(data, data.length - pad);
    }

    private static int[] words(byte[] key) {
        // Keys shorter than 16 bytes are filled with zero bytes and longer ones are cut at 16, so
        // any key length gives four words.
        ByteBuffer buffer = ByteBuffer.wrap(Arrays.copyOf(key, 16)).order(ByteOrder.BIG_ENDIAN);
        return new int[]{buffer.getInt(0), buffer.getInt(4), buffer.getInt(8), buffer.getInt(12)};
    }
}
