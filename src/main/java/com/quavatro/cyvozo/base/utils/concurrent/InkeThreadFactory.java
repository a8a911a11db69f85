/*
 * Each new thread gets the next number from a shared counter and the given daemon flag. The
 * priority is applied inside the thread once it starts.
 */
package com.quavatro.cyvozo.base.utils.concurrent;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names threads "name-N" and runs them at the given Android thread priority.
 */
public class InkeThreadFactory implements ThreadFactory {
    private final String name;
    private final int priority;
    private final boolean daemon;
    /**
     * Starts at 0 and increments before use, so names run name-1, name-2 and so on. AtomicInteger
     * keeps the numbers unique when threads are created concurrently.
     */
    private final AtomicInteger count = new AtomicInteger();

    public InkeThreadFactory(String name, int priority, boolean daemon) {
        this.name = name;
        this.priority = priority;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(final Runnable r) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Set inside run because Process.setThreadPriority acts on the calling thread. The
                // value is an Android priority such as THREAD_PRIORITY_BACKGROUND, not a Java
                // Thread priority.
                Process.setThreadPriority(priority);
                r.run();
            }
        }, name + "-" + count.incrementAndGet());
        thread.setDaemon(daemon);
        return thread;
    }
}
