/*
 * Gives a fresh MD5 MessageDigest on each call, so callers never share digest state; a runtime
 * without MD5 surfaces as an unchecked IllegalStateException.
 */
package com.quavatro.cyvozo.base.utils.hash;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Digests {
    private Digests() {
    }

    /** A new MD5 digest. */
    public static MessageDigest getDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
