/*
 * Gzip-compresses a byte array entirely in memory and returns the compressed bytes.
 */
package com.quavatro.cyvozo.mechanism.helper;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {
    /**
     * 将字节数组进行gzip压缩
     */
    public static byte[] compress(byte[] data) {
        // Closing the gzip stream in finally, before toByteArray, is what writes the gzip trailer;
        // flush alone does not. After an IOException the returned bytes may be an incomplete
        // stream.
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(out);
            gzip.write(data);
            gzip.flush();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (gzip != null) {

                try {
                    gzip.close();
                } catch (IOException e) {
                }

            }
        }
        return out.toByteArray();
    }
}
