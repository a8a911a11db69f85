/*
 * Reports Android Q or later, also counting a preview build at Pie's API level whose codename is
 * Q.
 */
package com.quavatro.cyvozo.mechanism.version;

import android.os.Build;

public class AndroidVersion {
    public static boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.P || (Build.VERSION.SDK_INT == Build.VERSION_CODES.P && Build.VERSION.CODENAME.equalsIgnoreCase("Q"));
    }
}
