/*
 * Single shared source of wall-clock time, so time comparisons go through one instance of a
 * non-final class instead of System directly.
 */
package com.quavatro.cyvozo.common.time;

/**
 * Wall-clock time for code that compares against stored times.
 */
public class Clock {
    private static final Clock INSTANCE = new Clock();

    public static Clock getInstance() {
        return INSTANCE;
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
