// Stand-in for the player SDK's crash reporter (com.google.throwable, no such library is served): it logs.
package com.google.throwable;

import android.util.Log;

public class CrashReporter {
    public static void report(Throwable t) {
        Log.e("CrashReporter", "reported", t);
    }
}
