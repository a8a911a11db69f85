/*
 * Hashes bytes with the digest from Digests and renders the result through ByteEncoder. Both
 * overloads give the same text for the same bytes.
 */
package com.quavatro.cyvozo.base.utils.codec;

import com.quavatro.cyvozo.base.utils.hash.ByteEncoder;
import com.quavatro.cyvozo.base.utils.hash.Digests;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Encodes data as the hex digest of its bytes.
 */
public final class Codec {
    private Codec() {
    }

    public static String encode(byte[] data) {
        return ByteEncoder.encode(Digests.getDigest().digest(data));
    }

    public static String encode(InputStream in) throws IOException {
        MessageDigest digest = Digests.getDigest();
        byte[] buffer = new byte[8192];
        int n;
        // Reads in 8 KiB chunks, so large input is never held in memory at once. The stream is
        // read to its end but not closed here.
        while ((n = in.read(buffer)) != -1) {
            digest.update(buffer, 0, n);
        }
        return ByteEncoder.encode(digest.digest());
    }
}
