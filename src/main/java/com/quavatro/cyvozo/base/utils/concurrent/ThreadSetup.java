/*
 * Must be called on the worker thread itself, since Process.setThreadPriority without a thread id
 * changes the caller.
 */
package com.quavatro.cyvozo.base.utils.concurrent;

import android.os.Process;

public final class ThreadSetup {
    private ThreadSetup() {
    }

    /** Prepares the calling worker thread: background priority. */
    public static void prepare() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    }
}
