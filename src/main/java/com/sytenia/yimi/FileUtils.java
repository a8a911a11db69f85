/*
 * A small file helper built on java.nio.
 */
package com.sytenia.yimi;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class FileUtils {
    private FileUtils() {
    }

    /** The whole file, or an empty array when it cannot be read. */
    public static byte[] readBytes(File file) {
        try {
            // Any read failure, including a missing file, becomes an empty array, so a caller
            // cannot tell a failed read from an empty file.
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
