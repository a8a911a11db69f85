/*
 * Checks that TextCodec gives the same lowercase hex digest for a String, its bytes or a stream of
 * them, and an empty string for empty or null text.
 */
package com.quavatro.cyvozo.common.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class TextCodecTest {

    @Test
    public void encodesTextAsItsHexDigest() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", TextCodec.encode("abc"));
        assertEquals(TextCodec.encode("abc"), TextCodec.encodeBytes("abc".getBytes()));
        assertEquals(TextCodec.encode("abc"), TextCodec.readText(new ByteArrayInputStream("abc".getBytes())));
        assertEquals("", TextCodec.encode(""));
        assertEquals("", TextCodec.encode(null));
    }
}
