// Stand-in for the desugar runtime's ThrowableExtension (Android build tooling, not served):
// the one member the app calls, printing the stack trace as Java itself does.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
