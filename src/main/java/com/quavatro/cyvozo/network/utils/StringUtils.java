/*
 * Null-tolerant string checks: isBlank also treats whitespace-only text as blank, while isEmpty
 * checks only for zero length.
 */
package com.quavatro.cyvozo.network.utils;

import java.util.Random;

public class StringUtils {

    private final static Random RANDOM = new Random(System.currentTimeMillis());

    public static boolean isBlank(String str) {
        return (str == null) || (str.trim().length() == 0);
    }

    public static boolean isEmpty(CharSequence str) {
        return (str == null) || (str.length() == 0);
    }
}
