/*
 * Static helpers for the connection layer. They cover checks that throw and a soft check that only
 * logs. They also cover a shared 16-bit sequence counter, text and byte conversion in the protocol
 * charset, the wall clock, and a network check through ConnectionManager's app context.
 */
package com.wellara.conn.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.uint.UInt16;

import io.netty.channel.ChannelHandlerContext;

import java.io.Closeable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import xin.banana.function.Consumer;

public final class CodecUtils {
    /**
     * Shared by every caller in the process; AtomicInteger keeps increments from different threads
     * distinct.
     */
    private static final AtomicInteger seq = new AtomicInteger(0);

    private CodecUtils() {
    }

    public static void checkState(boolean state) {
        checkState(state, "illegal state");
    }

    public static void checkState(boolean state, String message) {
        if (!state) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * checkTrue and require are checkState with a fixed message, so they also throw
     * IllegalStateException.
     */
    public static void checkTrue(boolean value) {
        checkState(value, "expected true");
    }

    /**
     * Throws IllegalArgumentException with no message, unlike the state checks.
     */
    public static void checkArgument(boolean argument) {
        if (!argument) {
            throw new IllegalArgumentException();
        }
    }

    public static void require(boolean value) {
        require(value, "requirement failed");
    }

    public static void require(boolean value, String message) {
        checkState(value, message);
    }

    /** A soft check: only logs. */
    public static void expect(boolean value) {
        // Logs with a fresh exception so the stack trace shows the caller, then carries on.
        if (!value) {
            Logger.error("CodecUtils", "expectation failed", new IllegalStateException());
        }
    }

    public static <T> void forEach(List<T> list, Consumer<T> action) {
        for (T item : list) {
            action.accept(item);
        }
    }

    public static boolean isActive(ChannelHandlerContext ctx) {
        return ctx != null && ctx.channel().isActive();
    }

    public static UInt16 nextSeq() {
        // Masking keeps the value within 0 to 65535 even after the int overflows: the 65536th call
        // gives 0, and so does Integer.MIN_VALUE.
        return UInt16.of(seq.incrementAndGet() & 0xFFFF);
    }

    public static String encodeClientId(int uid) {
        // Lower-case hex without padding; negative ids show their two's complement, so 255 gives
        // ff and -1 gives ffffffff.
        return Integer.toHexString(uid);
    }

    public static boolean isEmptyBytes(byte[] bytes) {
        // Treats null the same as length 0.
        return bytes == null || bytes.length == 0;
    }

    public static String bytesToString(byte[] bytes) {
        // toBytes and bytesToString share InkeProtocol's charset, so they invert each other for
        // text that charset can hold.
        return new String(bytes, InkeProtocol.DEFAULT_CHARSET);
    }

    public static byte[] toBytes(String text) {
        return text.getBytes(InkeProtocol.DEFAULT_CHARSET);
    }

    public static long now() {
        // Wall-clock milliseconds, so a measured duration can jump if the device clock is changed.
        return System.currentTimeMillis();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Exceptions from close are swallowed, and a null argument is ignored.
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) ConnectionManager.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
