/*
 * Listens on the connection it is bound to, so onChannelActive resets the retry count that
 * reconnect reads. Each reconnect computes the delay from the current count, increments the count,
 * and schedules a connect on the ConnectionManager scheduler.
 */
package com.wellara.conn.core.reconnect;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.ConnectionListener;
import com.wellara.conn.core.InkeConnection;
import com.wellara.conn.core.utils.Logger;

import java.util.concurrent.TimeUnit;

/**
 * Reconnects after a delay that starts at initialDelayMs and grows by factor up to maxDelayMs. It gives
 * up after ConnectionManager.getMaxRetry() tries in a row; an active channel starts the count again.
 */
public class Backoff implements Reconnector, ConnectionListener {
    private final long initialDelayMs;
    private final float factor;
    private final long maxDelayMs;
    private volatile InkeConnection connection;
    private volatile int attempts = 0;

    public Backoff(long initialDelayMs, float factor, long maxDelayMs) {
        this.initialDelayMs = initialDelayMs;
        this.factor = factor;
        this.maxDelayMs = maxDelayMs;
    }

    @Override
    public void bind(InkeConnection connection) {
        this.connection = connection;
        connection.addListener(this);
    }

    @Override
    public void onChannelActive() {
        attempts = 0;
    }

    long nextDelay() {
        // With initialDelayMs 1000, factor 2 and maxDelayMs 30000, tries 0, 1 and 2 wait 1000,
        // 2000 and 4000 ms. Try 5 would be 32000, which is capped to 30000.
        return (long) Math.min(maxDelayMs, initialDelayMs * Math.pow(factor, attempts));
    }

    @Override
    public synchronized void reconnect() {
        // Once the limit is reached, later calls only log until onChannelActive resets attempts.
        if (attempts >= ConnectionManager.getMaxRetry()) {
            Logger.error("Backoff", "give up after " + attempts + " tries");
            return;
        }
        long delay = nextDelay();
        attempts++;
        // Captured before scheduling so the task uses the connection bound now; a connection shut
        // down by the time the delay ends is skipped.
        final InkeConnection conn = connection;
        ConnectionManager.getScheduler().schedule(() -> {
            if (!conn.isShutdown()) {
                conn.connect("backoff");
            }
        }, delay, TimeUnit.MILLISECONDS);
    }
}
