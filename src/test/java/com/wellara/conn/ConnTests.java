/*
 * Polls a condition every 20 ms until it holds, failing the test with "timed out" once 10 seconds
 * have passed, for events that arrive on other threads.
 */
package com.wellara.conn;

import static org.junit.Assert.assertTrue;


import java.util.function.BooleanSupplier;

/** Waiting helpers for tests that talk to the connection server stand-in. */
public final class ConnTests {
    private ConnTests() {
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
