/*
 * Reports the screen as off when PowerManager.isInteractive is false, that is, when the device is
 * not in an interactive state.
 */
package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.os.PowerManager;

public class ScreenHelper {

    /**
     * True while the screen is off, so that a push may light it.
     */
    public static boolean shouldWakeScreen(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return !powerManager.isInteractive();
    }
}
