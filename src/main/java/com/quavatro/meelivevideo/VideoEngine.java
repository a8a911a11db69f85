/*
 * Loads the native player library at most once per process, and logs a warning instead of failing
 * when the library is absent.
 */
package com.quavatro.meelivevideo;

import android.util.Log;

/**
 * Loads the SDK's native player library once. Without it (as under a JVM host) the Java side still runs.
 */
public class VideoEngine {
    private static boolean loaded;

    public static synchronized void loadLibraries() {
        if (loaded) {
            return;
        }
        // The flag is set before the attempt, so a failed load is not retried and warns only once.
        loaded = true;
        try {
            System.loadLibrary("ijkplayer");
        } catch (UnsatisfiedLinkError e) {
            Log.w("VideoEngine", "native player library not loaded: " + e.getMessage());
        }
    }
}
