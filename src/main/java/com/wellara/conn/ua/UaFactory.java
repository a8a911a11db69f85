/*
 * Builds a UaConnection for one user id, with or without handshake support.
 */
package com.wellara.conn.ua;

import com.wellara.conn.core.uint.UInt32;

public interface UaFactory {
    UaConnection create(UInt32 uid, boolean supportHandshake);
}
