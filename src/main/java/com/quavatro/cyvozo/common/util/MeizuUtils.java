/*
 * Detects a Meizu MX phone: the manufacturer is compared ignoring case, and the device and product
 * by case-sensitive prefix.
 */
package com.quavatro.cyvozo.common.util;

import android.os.Build;

public class MeizuUtils {
    public static boolean isMeizuMx() {
        return Build.MANUFACTURER.equalsIgnoreCase("Meizu")
                && Build.DEVICE.startsWith("mx")
                && Build.PRODUCT.startsWith("meizu_mx");

    }
}
