package com.wellara.conn;

import static org.junit.Assert.assertTrue;

import com.wellara.conn.core.ConnectionListener;
import com.wellara.conn.core.InkeConnection;
import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.constant.Commands;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Waiting helpers for tests that talk to the connection server stand-in. */
public final class ConnTests {
    private ConnTests() {
    }

    /** Counts the sync answers (room subscriptions) the connection receives from now on. */
    public static AtomicInteger countSyncs(InkeConnection connection) {
        AtomicInteger synced = new AtomicInteger();
        connection.addListener(new ConnectionListener() {
            @Override
            public void onMessage(InkeProtocol protocol) {
                if (Commands.CMD_F.equals(protocol.cmd)) {
                    synced.incrementAndGet();
                }
            }
        });
        return synced;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
