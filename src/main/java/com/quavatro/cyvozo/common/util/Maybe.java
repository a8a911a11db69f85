/*
 * Has only a static ofNullable that forwards to Optional: null gives an empty Optional, anything
 * else a present one.
 */
package com.quavatro.cyvozo.common.util;

import java.util.Optional;

/**
 * A value that may be absent: {@link Optional} under the name callers use.
 */
public final class Maybe {
    private Maybe() {
    }

    public static <T> Optional<T> ofNullable(T value) {
        return Optional.ofNullable(value);
    }
}
