/*
 * Streams the response into a sibling file with a .part suffix and renames it to the target only
 * after every byte is written, so the target is created only by that rename. Exactly one callback
 * runs: onFailure for a non-2xx status or any I/O or runtime error, and otherwise onSuccess with
 * the absolute path. The call blocks until the download ends, so it belongs off the main thread.
 */
package com.quavatro.cyvozo.base.utils.download;

import com.quavatro.cyvozo.base.utils.io.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file on the calling thread, then tells the callback.
 */
public final class FileDownloader {
    public interface Callback {
        void onFailure(String error);

        void onSuccess(String path);
    }

    private FileDownloader() {
    }

    public static void download(String url, File file, Callback callback) {
        // Placing the .part file next to the target keeps the rename on the same file system.
        File part = new File(file.getPath() + ".part");
        InputStream in = null;
        OutputStream out = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            // Integer division keeps only the status class: 204 / 100 is 2 and passes, while 304 /
            // 100 is 3 and fails.
            if (code / 100 != 2) {
                callback.onFailure("HTTP " + code);
                return;
            }
            in = connection.getInputStream();
            out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Closed before the rename so all data is flushed. The second close in finally does
            // nothing on an already closed stream.
            out.close();
            if (!part.renameTo(file)) {
                throw new IOException("cannot rename " + part + " to " + file);
            }
        } catch (IOException | RuntimeException e) {
            // Removes any partial file, so a failed attempt leaves no .part behind.
            part.delete();
            callback.onFailure(String.valueOf(e));
            return;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
        // Reached only when the try finished without returning or throwing, and after finally has
        // closed both streams.
        callback.onSuccess(file.getAbsolutePath());
    }
}
