/*
 * Helpers for the share code: running work on the main thread, recognizing WeChat share
 * transaction ids by prefix, and an atomic counter with a random start below half of
 * Integer.MAX_VALUE.
 */
package com.wellara.share.util;

import android.os.Handler;
import android.os.Looper;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class ShareUtil {

    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once and synchronously, and from any other
        // thread it is queued to run later.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(runnable);
        }
    }

    public static boolean isWechatShareId(String shareId) {
        // A null id returns false rather than throwing.
        return shareId != null && shareId.startsWith("ik-wechat-share");
    }

    private static final AtomicInteger counter = new AtomicInteger(new Random().nextInt(Integer.MAX_VALUE / 2));
}
