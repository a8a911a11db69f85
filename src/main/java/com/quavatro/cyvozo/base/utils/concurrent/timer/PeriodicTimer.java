/*
 * All tasks share one Timer thread, so a slow run delays every other task.
 */
package com.quavatro.cyvozo.base.utils.concurrent.timer;

import java.util.Timer;

/**
 * Runs tasks at a fixed period on one daemon thread.
 */
public class PeriodicTimer {
    private final Timer timer = new Timer("PeriodicTimer", true);

    public void schedule(PeriodicTask task, long delayMs, long periodMs) {
        // Timer reschedules each run relative to the previous run's actual start. It throws
        // IllegalStateException when the task was already scheduled or cancelled.
        timer.schedule(task, delayMs, periodMs);
    }
}
