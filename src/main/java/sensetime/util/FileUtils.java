/*
 * Finds the face tracking model under the app's internal files directory.
 */
package sensetime.util;

import android.content.Context;

import java.io.File;

/** Where SenseTime's model files are kept. */
public final class FileUtils {
    private static final String TRACK_MODEL = "sensetime/M_SenseME_Face_Video.model";

    private FileUtils() {
    }

    /** The face tracking model in the app's files, or null while it is not there. */
    public static String getTrackModelPath(Context context) {
        File model = new File(context.getFilesDir(), TRACK_MODEL);
        // isFile is false for a missing path or a directory, so callers must handle null until a
        // regular file exists there.
        return model.isFile() ? model.getAbsolutePath() : null;
    }
}
