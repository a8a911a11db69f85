/*
 * Holds the default basic type, the unsigned byte 0.
 */
package com.wellara.conn.core.constant;

import com.wellara.conn.core.uint.UInt8;

public final class BasicTypes {
    public static final UInt8 DEFAULT = UInt8.of(0);

    private BasicTypes() {
    }
}
