/*
 * String equality in which two nulls count as equal, via TextUtils.equals.
 */
package com.quavatro.cyvozo.base.utils;

import android.text.TextUtils;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }
}
