package com.quavatro.cyvozo.mechanism.version;

import android.os.Build;

public class AndroidVersion {
    /**
     * Counts API level 28 as Q only when the build codename is Q.
     */
    public static boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT > 28 || (Build.VERSION.SDK_INT == 28 && Build.VERSION.CODENAME.equalsIgnoreCase("Q"));
    }
}
