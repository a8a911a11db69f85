/*
 * Thin wrappers over android.util.Log at debug, info and error levels, all under one tag so their
 * output can be filtered together.
 */
package sensetime.util;

import android.util.Log;

/** SenseTime's log lines, under one tag. */
public final class STLog {
    private static final String TAG = "SenseTime";

    private STLog() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
