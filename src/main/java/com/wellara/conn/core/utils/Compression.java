/*
 * Runs gzip in both directions; a zero-length array is returned as it is, without gzip framing.
 */
package com.wellara.conn.core.utils;

import com.quavatro.cyvozo.mechanism.helper.GzipUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Body and extra-header compression: gzip. Empty input stays empty.
 */
public final class Compression {
    private Compression() {
    }

    public static byte[] compress(byte[] data) {
        return data.length == 0 ? data : GzipUtils.compress(data);
    }

    public static byte[] decompress(byte[] data) throws IOException {
        if (data.length == 0) {
            return data;
        }
        // Input that is not gzip data makes the stream throw IOException, which reaches the
        // caller.
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            // The starting size is a guess of twice the input, and the stream grows as needed;
            // reading runs in 1024-byte chunks until end of stream.
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
