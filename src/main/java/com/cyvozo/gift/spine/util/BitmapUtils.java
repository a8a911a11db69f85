/*
 * Turns a file path or http(s) URL into a decoded Bitmap, optionally downsampled, and resizes
 * bitmaps to exact dimensions. For sampling, loadBitmap first decodes only the image bounds, picks
 * a power-of-two inSampleSize, then decodes again with the same options. decode chooses a network
 * or file stream from the string's prefix and always closes that stream. Any read or decode
 * failure becomes a null result.
 */
package com.cyvozo.gift.spine.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.quavatro.cyvozo.base.utils.io.IoUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads the avatar images shown in Spine animations and scales them to a head frame.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Decodes a local file or an http(s) image; null when there is none or it can't be read, so
     * that the caller falls back to the default head. With sampled set, the image is decoded at a
     * power-of-two fraction of its size that is still no smaller than size (width, height).
     */
    public static Bitmap loadBitmap(String pathOrUrl, boolean sampled, Pair<Integer, Integer> size) {
        // Null or empty input returns null before any stream is opened.
        if (TextUtils.isEmpty(pathOrUrl)) {
            return null;
        }
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            if (sampled && size != null) {
                opts.inJustDecodeBounds = true;
                decode(pathOrUrl, opts);
                opts.inJustDecodeBounds = false;
                opts.inSampleSize = 1;
                // Doubles the sample size while the next halving still meets both targets. For
                // 1000x800 with size (200, 200): 500/400 passes, so 2; 250/200 passes, so 4; 125 <
                // 200 stops, giving about 250x200.
                while (opts.outWidth / (opts.inSampleSize * 2) >= size.first
                        && opts.outHeight / (opts.inSampleSize * 2) >= size.second) {
                    opts.inSampleSize *= 2;
                }
            }
            return decode(pathOrUrl, opts);
        } catch (IOException | RuntimeException e) {
            Log.i("Spine", "loadBitmap failed: " + pathOrUrl + " " + e);
            return null;
        }
    }

    private static Bitmap decode(String pathOrUrl, BitmapFactory.Options opts) throws IOException {
        InputStream in = pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://")
                ? new URL(pathOrUrl).openStream() : new FileInputStream(pathOrUrl);
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Stretches to exactly width x height without keeping the aspect ratio. The true flag turns on
     * bilinear filtering.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
