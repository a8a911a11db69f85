/*
 * Holds no state; every instance forwards each task to the same RxExecutors.Io field.
 */
package com.quavatro.cyvozo.base.utils.concurrent.executor;

import com.quavatro.cyvozo.base.utils.rx.RxExecutors;

import java.util.concurrent.Executor;

/**
 * Runs background tasks on the shared IO pool.
 */
public class TaskExecutor implements Executor {
    @Override
    public void execute(Runnable task) {
        RxExecutors.Io.execute(task);
    }
}
