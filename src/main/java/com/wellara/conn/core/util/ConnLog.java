/*
 * Four levels; only error takes a Throwable, which Logger may pass as null.
 */
package com.wellara.conn.core.util;

/**
 * Where the connection layer's log lines go (ConnectionConfig.logger).
 */
public interface ConnLog {
    void error(String key, String message, Throwable throwable);

    void warn(String key, String message);

    void info(String key, String message);

    void debug(String key, String message);
}
