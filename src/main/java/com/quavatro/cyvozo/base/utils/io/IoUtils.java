/*
 * Closes streams while tolerating null. close passes an IOException on; closeQuietly swallows it,
 * for finally blocks where a close failure must not hide the real outcome.
 */
package com.quavatro.cyvozo.base.utils.io;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {
    private IoUtils() {
    }

    /** Closes, ignoring null and any failure. */
    public static void closeQuietly(Closeable closeable) {
        try {
            close(closeable);
        } catch (IOException ignored) {
        }
    }

    /** Closes, ignoring null. */
    public static void close(Closeable closeable) throws IOException {
        if (closeable != null) {
            closeable.close();
        }
    }
}
