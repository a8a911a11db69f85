/*
 * Keeps at most one live UaConnection for the whole process, and synchronizes connect and
 * disconnect so they never interleave. connect builds a new connection through ConnectionManager
 * when needed; disconnect clears the field before it shuts the old connection down.
 */
package com.wellara.conn.user;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.ua.UaConnection;

/**
 * Holds the one user connection.
 */
public final class UserConnManager {
    private static volatile UaConnection connection;

    private UserConnManager() {
    }

    public static UaConnection current() {
        return connection;
    }

    public static synchronized void connect(UInt32 uid, boolean supportHandshake) {
        UaConnection conn = connection;
        // The existing connection is reused only when it is for the same uid and not shut down.
        // Otherwise the old one is shut down first, so two connections never stay open together.
        if (conn == null || conn.isShutdown() || !conn.getUserId().equals(uid)) {
            disconnect();
            conn = ConnectionManager.createUa(uid, supportHandshake);
            connection = conn;
        }
        conn.connect("user " + uid.toUnsignedLong());
    }

    public static synchronized void disconnect() {
        UaConnection conn = connection;
        connection = null;
        if (conn != null) {
            conn.shutdown();
        }
    }
}
