/*
 * Protocol version 1, passed by both the room connection and the user connection.
 */
package com.wellara.conn.core.constant;

import com.wellara.conn.core.uint.UInt16;

public final class Versions {
    public static final UInt16 DEFAULT = UInt16.of(1);

    private Versions() {
    }
}
