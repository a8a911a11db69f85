/*
 * Two-level logging hook for the share code; DEFAULT forwards warn and info unchanged to Android's
 * Log.w and Log.i.
 */
package com.wellara.share.util;

import android.util.Log;

public interface Logger {

    void warn(String tag, String msg);

    void info(String tag, String msg);

    Logger DEFAULT = new Logger() {

        @Override
        public void warn(String tag, String msg) {
            Log.w(tag, msg);
        }

        @Override
        public void info(String tag, String msg) {
            Log.i(tag, msg);
        }
    };

}
