/*
 * Turns bytes into lower-case hex text, two characters per byte with the high nibble first, using
 * only digits and a to f.
 */
package com.quavatro.cyvozo.base.utils.hash;

/**
 * Lower-case hex encoding, safe for file names.
 */
public final class ByteEncoder {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private ByteEncoder() {
    }

    public static String encode(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask drops the sign bits that the shift copies from Java's signed byte: byte -1
            // (0xFF) shifts to -1, and & 0xF makes it 15, 'f'.
            out[2 * i] = HEX[(bytes[i] >> 4) & 0xF];
            out[2 * i + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(out);
    }
}
