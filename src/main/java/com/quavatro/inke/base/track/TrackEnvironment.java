/*
 * Static state shared by the track classes. isModEnabled reads the context once into a local and
 * reports false until Tracker.init has set it.
 */
package com.quavatro.inke.base.track;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * What the tracker knows of the app: the context given to Tracker.init, the session (trace id)
 * and whether the app is a debuggable build (sent as mod).
 */
public final class TrackEnvironment {
    static volatile Context context;

    private TrackEnvironment() {
    }

    public static String getSession() {
        return TraceIdSupplier.get();
    }

    public static boolean isModEnabled() {
        Context ctx = context;
        // Tests the FLAG_DEBUGGABLE bit of the app's flags.
        return ctx != null && (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
