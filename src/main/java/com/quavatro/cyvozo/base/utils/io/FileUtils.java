/*
 * Small file helpers: creating a file together with its directories, writing and reading whole
 * files as UTF-8 text, and emptying a directory tree. writeText goes through createFile, so a
 * write into a missing directory still works. Both text methods release their stream through
 * IoUtils.closeQuietly, even when reading or writing throws.
 */
package com.quavatro.cyvozo.base.utils.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class FileUtils {
    private FileUtils() {
    }

    public static long lastModified(File file) {
        return file.lastModified();
    }

    /** Empties a directory, removing all it holds; the directory itself is left to the caller. */
    public static void deleteRecursively(File file) {
        // listFiles gives null for a plain file or an unreadable directory, which ends the
        // recursion. Each child is emptied before its own delete, because a non-empty directory
        // cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
                child.delete();
            }
        }
    }

    /** Creates the file and its parent directories if missing. */
    public static void createFile(File file) throws IOException {
        File parent = file.getParentFile();
        // Only a missing parent is created. A parent that cannot be made is reported as
        // IOException naming that directory.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("cannot create " + file);
        }
    }

    /** Writes the text as UTF-8, replacing the file's content. */
    public static void writeText(String text, File file) throws IOException {
        createFile(file);
        // Without append mode the stream truncates the file, so the old content is replaced rather
        // than extended.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    public static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The buffer is sized from the length when the file is opened. Bytes added later are
            // not read, and an early end of stream stops the loop, so only the read bytes are
            // decoded.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            int n;
            while (read < data.length && (n = in.read(data, read, data.length - read)) != -1) {
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
