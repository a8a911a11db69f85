/*
 * Each supplier reads its RxExecutors field when get is called, not when this class loads, so
 * RxExecutors is not touched until first use.
 */
package com.quavatro.cyvozo.base.utils.concurrent;

import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;

import java.util.concurrent.Executor;

/**
 * The shared pools, as executors over RxJava's io and computation schedulers.
 */
public final class ExecutorPools {
    public static final Supplier<Executor> IO_EXECUTOR = () -> RxExecutors.Io;
    public static final Supplier<Executor> COMPUTATION_EXECUTOR = () -> RxExecutors.Computation;

    private ExecutorPools() {
    }
}
