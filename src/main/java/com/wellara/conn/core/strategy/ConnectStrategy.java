/*
 * DefaultConnectStrategy reports results back to the connection and uses stop to cancel a pending
 * attempt.
 */
package com.wellara.conn.core.strategy;

import com.wellara.conn.core.InkeConnection;

import io.netty.bootstrap.Bootstrap;

/**
 * How a connection opens its channel.
 */
public interface ConnectStrategy {
    void connect(Bootstrap bootstrap, InkeConnection connection);

    boolean isConnecting();

    void stop();
}
