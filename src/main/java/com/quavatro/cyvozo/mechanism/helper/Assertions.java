/*
 * Gives precondition, state and postcondition checks that throw as soon as their condition is
 * false, whatever ENABLED holds, plus a warning helper that logs through AppLogger.
 */
package com.quavatro.cyvozo.mechanism.helper;

import com.quavatro.cyvozo.logger.AppLogger;

/**
 * Internal consistency checks. Callers run check/require/ensure only when {@link #ENABLED}; it is
 * off, so a release never stops on one.
 */
public final class Assertions {
    /**
     * A compile-time constant, so code guarded by it is compiled away while it stays false.
     */
    public static final boolean ENABLED = false;

    private Assertions() {
    }

    public static void check(boolean condition) {
        if (!condition) {
            throw new IllegalStateException("check failed");
        }
    }

    /**
     * Throws IllegalArgumentException, unlike check and ensure, to mark a bad argument rather than
     * bad state.
     */
    public static void require(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException("requirement failed");
        }
    }

    public static void ensure(boolean condition) {
        if (!condition) {
            throw new IllegalStateException("postcondition failed");
        }
    }

    /** Logs a warning when the condition holds. */
    public static void warnIf(boolean condition, String format, Object... args) {
        if (condition) {
            AppLogger.warn(format, args);
        }
    }
}
