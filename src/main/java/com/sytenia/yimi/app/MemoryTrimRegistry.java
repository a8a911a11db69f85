/*
 * Collects Fresco memory trimmables under a lock. When the system reports low memory, it asks each
 * one to trim. The trim type is foreground or background depending on whether the app's process is
 * showing. Configuration changes are ignored.
 */
package com.sytenia.yimi.app;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;

import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.base.utils.android.Processes;

import java.util.HashSet;
import java.util.Set;

class MemoryTrimRegistry implements ComponentCallbacks, MemoryTrimmableRegistry {
    private final Set<MemoryTrimmable> trimmables;
    /**
     * Guards the set for register, unregister and the trim loop. Holding it during iteration stops
     * a concurrent add or remove from changing the set mid-loop, which would throw
     * ConcurrentModificationException.
     */
    private final Object lock = new Object();

    {
        this.trimmables = new HashSet<>();
    }

    @Override
    public void registerMemoryTrimmable(MemoryTrimmable t) {
        synchronized(this.lock) {
            this.trimmables.add(t);
        }
    }

    @Override
    public void unregisterMemoryTrimmable(MemoryTrimmable t) {
        synchronized(this.lock) {
            this.trimmables.remove(t);
        }
    }

    // 监听系统内存紧张时的回收情况
    @Override
    public void onLowMemory() {
        Context context = AppContext.getContext();
        boolean processShowing = Processes.isProcessShowing(context, context.getPackageName());
        // The trim type is picked once, before the lock is taken, so every trimmable in one
        // callback receives the same type.
        MemoryTrimType trimType = processShowing ? MemoryTrimType.OnSystemLowMemoryWhileAppInForeground
                : MemoryTrimType.OnSystemLowMemoryWhileAppInBackground;
        synchronized(this.lock) {
            for (MemoryTrimmable trimmable : this.trimmables) {
                trimmable.trim(trimType);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }
}
