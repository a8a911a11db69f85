/*
 * Uses MediaMetadataRetriever for two jobs: reading basic metadata and saving the first frame as a
 * JPEG. Each call makes its own retriever and releases it in finally, so none outlives the call.
 * Failures come back as null or false rather than as exceptions.
 */
package com.sytenia.yimi;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.FileOutputStream;
import java.io.IOException;

/** Reads a video file's metadata and frames through the platform's MediaMetadataRetriever. */
public final class VideoUtils {
    private VideoUtils() {
    }

    public static class VideoMeta {
        /** Milliseconds. */
        public int duration;
        /** Rotation in degrees. */
        public int angle;
        public int width;
        public int height;
    }

    /** Null when the file cannot be read as a video. */
    public static VideoMeta readMeta(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            VideoMeta meta = new VideoMeta();
            // A key the file lacks reads as 0, so an audio-only file has width, height and angle
            // of 0 while its duration is still set. A non-numeric value throws and makes the whole
            // result null.
            meta.duration = number(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION);
            meta.angle = number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            meta.width = number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            meta.height = number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            return meta;
        } catch (RuntimeException e) {
            return null;
        } finally {
            release(retriever);
        }
    }

    /** Saves the video's first frame as a JPEG; false when there is no frame or it cannot be written. */
    public static boolean saveAlbumFrame(String videoPath, String jpgPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // try-with-resources closes the output stream before finally releases the retriever.
        try (FileOutputStream out = new FileOutputStream(jpgPath)) {
            retriever.setDataSource(videoPath);
            // With no option given, the platform returns the sync frame closest to time 0.
            Bitmap frame = retriever.getFrameAtTime(0);
            // JPEG quality is 90 out of 100. A null frame or a failed compress gives false.
            return frame != null && frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            release(retriever);
        }
    }

    private static int number(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        return value == null ? 0 : Integer.parseInt(value);
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException | RuntimeException e) {
            // Nothing is held open after a failed release.
        }
    }
}
