/*
 * Writes info and error lines to the platform log under one fixed tag, so they can be filtered
 * together.
 */
package com.quavatro.meelivevideo.zego.util;

import android.util.Log;

/** Log lines of the Zego link player. */
public class ZegoLog {
    private static final String TAG = "ZegoPlayer";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
