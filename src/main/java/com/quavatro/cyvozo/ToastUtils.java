/*
 * Posts toasts to a Handler on the main looper, so show returns at once on any thread.
 */
package com.quavatro.cyvozo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.quavatro.cyvozo.base.utils.AppContext;

/**
 * Toasts shown on the main thread, from any thread.
 */
public final class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void show(String text) {
        // A duration of 0 gives a short toast.
        show(AppContext.getContext(), text, 0);
    }

    /** A duration above two seconds gives a long toast. */
    public static void show(final Context context, final String text, int durationMs) {
        // Exactly 2000 ms still gives LENGTH_SHORT, while 2001 gives LENGTH_LONG.
        final int length = durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        MAIN.post(() -> Toast.makeText(context, text, length).show());
    }
}
