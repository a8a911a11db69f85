/*
 * Tracks one pending connect future at a time. connect sets it, and the future's listener clears
 * it and reports success or failure. isConnecting reads it, and stop cancels it.
 */
package com.wellara.conn.core.strategy;

import com.wellara.conn.core.InkeConnException;
import com.wellara.conn.core.InkeConnection;
import com.wellara.conn.core.address.ConnAddress;
import com.wellara.conn.core.utils.CodecUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;

/**
 * Connects to the address the connection's session names, and reports the result to the connection.
 */
public class DefaultConnectStrategy implements ConnectStrategy {
    private volatile ChannelFuture pending;

    @Override
    public void connect(Bootstrap bootstrap, InkeConnection connection) {
        final long start = CodecUtils.now();
        final ConnAddress address = connection.createSession();
        // Runs before the address check, so listeners see a start even when the attempt fails at
        // once.
        connection.notifyStarted();
        if (address == null) {
            // No socket was opened, so the cost reported is 0.
            connection.onConnectFailed(new InkeConnException("no address"), 0);
            return;
        }
        ChannelFuture future = bootstrap.connect(address.host, address.port);
        // Set before addListener, so the listener clears this future whenever it runs, rather than
        // leaving a stale one behind.
        pending = future;
        future.addListener(f -> {
            pending = null;
            long cost = CodecUtils.now() - start;
            if (f.isSuccess()) {
                connection.onConnected(address, cost);
            } else if (!f.isCancelled()) {
                // Reached only for a failure that was not a cancel; a cancel from stop reports
                // nothing.
                connection.onConnectFailed(f.cause(), cost);
            }
        });
    }

    @Override
    public boolean isConnecting() {
        return pending != null;
    }

    @Override
    public void stop() {
        ChannelFuture future = pending;
        if (future != null) {
            // cancel(false) does not interrupt the connect; the listener then sees a cancelled
            // future and stays silent.
            future.cancel(false);
        }
    }
}
