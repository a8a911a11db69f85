/*
 * Pass-through to Executors.newFixedThreadPool: exactly threads workers over an unbounded queue,
 * each made by factory.
 */
package com.quavatro.cyvozo.base.utils.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class InkeExecutors {
    private InkeExecutors() {
    }

    public static ExecutorService newFixedThreadPool(int threads, ThreadFactory factory) {
        return Executors.newFixedThreadPool(threads, factory);
    }
}
