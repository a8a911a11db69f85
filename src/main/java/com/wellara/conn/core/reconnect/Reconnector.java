/*
 * Backoff needs bind before reconnect, since reconnect schedules a connect on the bound
 * connection.
 */
package com.wellara.conn.core.reconnect;

import com.wellara.conn.core.InkeConnection;

/**
 * Decides when a connection that dropped or failed connects again.
 */
public interface Reconnector {
    void bind(InkeConnection connection);

    void reconnect();
}
