/*
 * Shared, changeable long-connection settings held in AtomicIntegers, so any thread can change a
 * value and other threads read the new one without locks.
 */
package com.sytenia.yimi.conn.config;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Long-connection settings: the retry count, and timeouts in seconds.
 */
public final class ConnSettings {
    /**
     * A count, not seconds; the rest are seconds, for example 5 to connect, 30 for heartbeats and
     * 120 to read.
     */
    public static final AtomicInteger maxRetry = new AtomicInteger(10);
    public static final AtomicInteger connectTimeout = new AtomicInteger(5);
    public static final AtomicInteger heartbeatTimeout = new AtomicInteger(30);
    public static final AtomicInteger readTimeout = new AtomicInteger(120);
    public static final AtomicInteger writeTimeout = new AtomicInteger(5);
    public static final AtomicInteger retryTimeout = new AtomicInteger(5);
    public static final AtomicInteger backupConnectTimeout = new AtomicInteger(3);
    public static final AtomicInteger backupReadTimeout = new AtomicInteger(120);

    private ConnSettings() {
    }
}
