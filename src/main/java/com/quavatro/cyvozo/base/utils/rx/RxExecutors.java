/*
 * Adapts RxJava 1 schedulers to java.util.concurrent.Executor, so Executor-based code can run on
 * the shared io or computation pool. Each submission gets its own Worker, which is returned as the
 * Subscription that cancels it. One-shot tasks unsubscribe their worker when they finish. Periodic
 * ones keep it until the caller unsubscribes.
 */
package com.quavatro.cyvozo.base.utils.rx;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * Executors over RxJava's shared io and computation schedulers.
 */
public final class RxExecutors {
    public static final RxExecutor Io = new RxExecutor(Schedulers.io());
    public static final RxExecutor Computation = new RxExecutor(Schedulers.computation());

    private RxExecutors() {
    }

    public static final class RxExecutor implements Executor {
        private final Scheduler scheduler;

        RxExecutor(Scheduler scheduler) {
            this.scheduler = scheduler;
        }

        @Override
        public void execute(Runnable task) {
            submit(task);
        }

        /** Runs the task once; unsubscribing the result cancels it if it has not run. */
        public Subscription submit(final Runnable task) {
            // One worker per task, so unsubscribing this one cancels nothing else queued on the
            // same scheduler.
            final Scheduler.Worker worker = scheduler.createWorker();
            worker.schedule(() -> {
                try {
                    task.run();
                } finally {
                    // Done in finally, so a task that throws still releases its worker. execute
                    // throws the Subscription away, so on that path this is the only release.
                    worker.unsubscribe();
                }
            });
            return worker;
        }

        /** Runs the action after the delay, then every period, until the result is unsubscribed. */
        public Subscription schedulePeriodically(Action0 action, long initialDelay, long period, TimeUnit unit) {
            Scheduler.Worker worker = scheduler.createWorker();
            worker.schedulePeriodically(action, initialDelay, period, unit);
            // The caller owns this worker; the action repeats until it is unsubscribed.
            return worker;
        }

        public Subscription schedulePeriodically(Runnable task, long initialDelay, long period, TimeUnit unit) {
            // The cast selects the Action0 overload, since the bare method reference would fit
            // this Runnable overload as well.
            return schedulePeriodically((Action0) task::run, initialDelay, period, unit);
        }
    }
}
