/*
 * Mark byte values, plus the test for the extra-header flag.
 */
package com.wellara.conn.core.constant;

import com.wellara.conn.core.uint.UInt8;

/**
 * The frame's first byte. Bit 0 says that a length-prefixed extra header follows the body.
 */
public final class Marks {
    public static final UInt8 DEFAULT = UInt8.of(0);
    public static final UInt8 FLAGGED = UInt8.of(1);

    private Marks() {
    }

    public static boolean hasExtraFlag(int mark) {
        // Only bit 0 is tested: 3 gives true and 2 gives false.
        return (mark & 0x01) != 0;
    }
}
