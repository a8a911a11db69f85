/*
 * Classifies the screen by its real pixel size.
 */
package com.sytenia.yimi.nativeui.domain;

import android.util.DisplayMetrics;

import com.quavatro.cyvozo.base.utils.AppContext;

/** What kind of screen the device has. */
public final class DeviceTypeUtils {
    private DeviceTypeUtils() {
    }

    /** A screen taller than 18:9 (a notch or punch-hole screen), which draws under its status bar. */
    public static boolean isFullScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        AppContext.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        // Compares long*9 with short*18 to avoid division: 1080x2340 gives 21060 > 19440, so true,
        // while 1080x2160 is exactly 18:9 and gives false. A zero short side gives false.
        return shortSide > 0 && Math.max(dm.widthPixels, dm.heightPixels) * 9 > shortSide * 18;
    }
}
