/*
 * Each public check passes its own name to fail, which on a false condition logs an
 * IllegalStateException such as "checkState failed" through AppLogger.
 */
package com.quavatro.cyvozo.mechanism.helper;

import com.quavatro.cyvozo.logger.AppLogger;

/**
 * Checks that log a failed condition, and throw only when {@link Assertions#ENABLED}.
 */
public final class AssertHelper {
    private AssertHelper() {
    }

    public static void check(boolean condition) {
        fail(condition, "check");
    }

    public static void checkState(boolean condition) {
        fail(condition, "checkState");
    }

    public static void assertTrue(boolean condition) {
        fail(condition, "assertTrue");
    }

    private static void fail(boolean condition, String what) {
        if (!condition) {
            IllegalStateException e = new IllegalStateException(what + " failed");
            AppLogger.error(e, what + " failed");
            // Assertions.ENABLED is the constant false, so as built a failed check logs and
            // returns instead of throwing.
            if (Assertions.ENABLED) {
                throw e;
            }
        }
    }
}
