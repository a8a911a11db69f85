/*
 * Gives other modules the user connection as a ConnectionClient, read from
 * UserConnManager.current() on each call, so callers must check for null.
 */
package com.wellara.conn.core;

import android.support.annotation.Nullable;

import com.wellara.conn.user.UserConnManager;

public final class ConnectionProvider {
    private ConnectionProvider() {
    }

    /** The user connection, or null when there is none. */
    @Nullable
    public static ConnectionClient getClient() {
        return UserConnManager.current();
    }
}
