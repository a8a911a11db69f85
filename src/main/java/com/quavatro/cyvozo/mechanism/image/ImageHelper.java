/*
 * Fetches an image with the shared OkHttp client on a new thread for each call, decodes and
 * rescales it, and hands the result back through a main-looper Handler; it also compresses a
 * bitmap to JPEG bytes.
 */
package com.quavatro.cyvozo.mechanism.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.quavatro.cyvozo.network.http.OkHttpClientProvider;

import java.io.ByteArrayOutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads an image from a URL, scaled to the given size, off the main thread.
 */
public class ImageHelper {

    public interface ImageCallback {
        /**
         * On the main thread; null when the image could not be loaded.
         */
        void onLoaded(Bitmap bitmap);
    }

    public static void load(String url, int width, int height, ImageCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap bitmap = null;
            // try-with-resources closes the response on every path; a non-2xx status or missing
            // body leaves bitmap null.
            try (Response resp = OkHttpClientProvider.getClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (resp.isSuccessful() && resp.body() != null) {
                    byte[] bytes = resp.body().bytes();
                    Bitmap full = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // Scales to exactly width by height without keeping the aspect ratio; a zero
                    // or negative size throws, which is swallowed below and gives null.
                    bitmap = full == null ? null : Bitmap.createScaledBitmap(full, width, height, true);
                }
            } catch (Exception ignored) {
            }
            Bitmap result = bitmap;
            // The callback is posted once, whether loading worked or not.
            main.post(() -> callback.onLoaded(result));
        }, "ImageHelper").start();
    }

    /**
     * JPEG at quality 90, the thumbnail form that sharing sends.
     */
    public static byte[] compressToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
