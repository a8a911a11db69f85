// Stand-in for the native video probe library (not served): reads a file's size and duration
// through the platform's MediaMetadataRetriever; 0 when the file cannot be read as a video.
package video;

import android.media.MediaMetadataRetriever;

public final class VideoProbe {
    private VideoProbe() {
    }

    public static long getWidth(String path) {
        return probe(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
    }

    public static long getHeight(String path) {
        return probe(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
    }

    /** Milliseconds. */
    public static long getDuration(String path) {
        return probe(path, MediaMetadataRetriever.METADATA_KEY_DURATION);
    }

    private static long probe(String path, int key) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(key);
            return value == null ? 0 : Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // Nothing is held open after a failed release.
            }
        }
    }
}
