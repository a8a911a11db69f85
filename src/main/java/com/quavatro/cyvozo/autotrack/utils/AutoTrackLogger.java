/*
 * Static wrappers over android.util.Log under AutoTrackConstants.TAG. i and e are never filtered.
 */
package com.quavatro.cyvozo.autotrack.utils;

import android.util.Log;

import com.quavatro.cyvozo.autotrack.AutoTrackConstants;

/**
 * Auto-track's log; debug lines only when the config is debuggable.
 */
public final class AutoTrackLogger {
    private AutoTrackLogger() {
    }

    public static void i(String msg) {
        Log.i(AutoTrackConstants.TAG, msg);
    }

    public static void d(String msg) {
        // The flag is read on every call, not cached here.
        if (AutoTrackConstants.isDebug) {
            Log.d(AutoTrackConstants.TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(AutoTrackConstants.TAG, msg);
    }
}
