/*
 * Adapts the connection library's ConnLog interface to the app logger: errors, warnings and info
 * go to AppLogger as key-prefixed text, while debug output goes straight to the Android log with
 * the key as its tag.
 */
package com.sytenia.yimi.conn.init;

import android.support.annotation.Nullable;
import android.util.Log;

import com.wellara.conn.core.util.ConnLog;
import com.quavatro.cyvozo.common.util.Maybe;
import com.quavatro.cyvozo.logger.AppLogger;

public class ConnLogger implements ConnLog {

    @Override
    public void error(String key, String reason, @Nullable Throwable throwable) {
        AppLogger.error("%s: %s, exception: %s", key, reason, stackTraceOf(throwable));
    }

    /**
     * A null throwable yields the text none instead of a stack trace, so error never passes null
     * into its format.
     */
    private String stackTraceOf(@Nullable Throwable throwable) {
        return Maybe.ofNullable(throwable)
                .map(t -> Log.getStackTraceString(t))
                .orElse("none");
    }

    @Override
    public void warn(String key, String message) {
        AppLogger.warn(key + ": " + message);
    }

    @Override
    public void info(String key, String message) {
        AppLogger.info(key + ": " + message);
    }

    @Override
    public void debug(String key, String data) {
        Log.d(key, data);
    }
}
