/*
 * Front end over ConnLog: every call asks ConnectionManager for the configured logger and falls
 * back to android.util.Log when none is set. A logger configured later therefore takes effect on
 * the next call.
 */
package com.wellara.conn.core.utils;

import android.util.Log;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.util.ConnLog;

/**
 * Logs through the configured ConnLog, or android.util.Log before the connection is configured.
 */
public final class Logger {
    private static final ConnLog ANDROID_LOG = new ConnLog() {
        @Override
        public void error(String key, String message, Throwable throwable) {
            Log.e(key, message, throwable);
        }

        @Override
        public void warn(String key, String message) {
            Log.w(key, message);
        }

        @Override
        public void info(String key, String message) {
            Log.i(key, message);
        }

        @Override
        public void debug(String key, String message) {
            Log.d(key, message);
        }
    };

    private Logger() {
    }

    private static ConnLog log() {
        ConnLog configured = ConnectionManager.getLogger();
        // Looked up on every call rather than cached.
        return configured == null ? ANDROID_LOG : configured;
    }

    public static void log(String tag, String message) {
        // log and debug behave the same: both write at debug level.
        log().debug(tag, message);
    }

    public static void debug(String tag, String message) {
        log().debug(tag, message);
    }

    public static void info(String tag, String message) {
        log().info(tag, message);
    }

    public static void error(String tag, String message) {
        // Passes a null Throwable; the android fallback accepts that.
        log().error(tag, message, null);
    }

    public static void error(String tag, String message, Throwable throwable) {
        log().error(tag, message, throwable);
    }
}
