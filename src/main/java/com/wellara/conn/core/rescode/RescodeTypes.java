/*
 * Result codes as unsigned 16-bit constants; DEFAULT and SUCCESS are both built from 0.
 */
package com.wellara.conn.core.rescode;

import com.wellara.conn.core.uint.UInt16;

public final class RescodeTypes {
    public static final UInt16 DEFAULT = UInt16.of(0);
    public static final UInt16 SUCCESS = UInt16.of(0);

    private RescodeTypes() {
    }
}
