package com.quavatro.inke.base.track.util;

import java.util.Random;

/**
 * This is an hold class providing various methods for manipulating strings.
 */
public class StringUtils {
    /**
     * Seeded from the clock, so two runs started in the same millisecond produce the same
     * sequence.
     */
    private static final Random random = new Random(System.currentTimeMillis());

    /**
     * Returns true if the string is null or 0-length.
     *
     * @param text the string to be examined
     * @return true if text is null or zero length
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
