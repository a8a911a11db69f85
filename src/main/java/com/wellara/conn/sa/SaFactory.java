/*
 * Builds the room connection for a user id.
 */
package com.wellara.conn.sa;

import com.wellara.conn.client.ConnContext;
import com.wellara.conn.core.uint.UInt32;

public interface SaFactory {
    ConnContext create(UInt32 uid);
}
