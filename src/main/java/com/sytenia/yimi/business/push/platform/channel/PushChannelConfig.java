/*
 * Picks the push channel once from the device brand and keeps it in a static field that the
 * receiver and registration read. Until init runs, getChannel returns the fallback channel.
 */
package com.sytenia.yimi.business.push.platform.channel;

import android.os.Build;

import com.sytenia.yimi.business.push.base.notify.NotifyPushCenter.NotifyPushChannel;

/**
 * The push channel this device uses, chosen by its ROM: Huawei/Honor HwPush, Xiaomi MiPush,
 * OPPO OPush, any other JPush.
 */
public final class PushChannelConfig {
    private static NotifyPushChannel channel = NotifyPushChannel.JPush;

    private PushChannelConfig() {
    }

    public static void init() {
        // Upper-casing lets brand strings match in any case; a null brand becomes "" and falls
        // through to the fallback.
        String brand = Build.BRAND == null ? "" : Build.BRAND.toUpperCase();
        // contains, not equals, so a longer brand string still matches. The checks run in order
        // and the first match wins.
        if (brand.contains("HUAWEI") || brand.contains("HONOR")) {
            channel = NotifyPushChannel.HwPush;
        } else if (brand.contains("XIAOMI") || brand.contains("REDMI")) {
            channel = NotifyPushChannel.MiPush;
        } else if (brand.contains("OPPO")) {
            channel = NotifyPushChannel.OPush;
        } else {
            channel = NotifyPushChannel.JPush;
        }
    }

    public static NotifyPushChannel getChannel() {
        return channel;
    }
}
