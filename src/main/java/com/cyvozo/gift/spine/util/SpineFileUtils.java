/*
 * Checks whether a path exists and extracts a zip archive into a directory. unzip reads entries
 * one by one from a single ZipInputStream, creates directories as needed and copies each file
 * through a fixed 8 KB buffer. Both the output file and the archive stream are closed even when
 * copying fails.
 */
package com.cyvozo.gift.spine.util;

import com.quavatro.cyvozo.base.utils.io.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Files of the Spine bundles: whether one is there, and unpacking a downloaded zip of bundles.
 */
public final class SpineFileUtils {

    private SpineFileUtils() {
    }

    public static boolean exists(String path) {
        // A null path returns false instead of throwing.
        return path != null && new File(path).exists();
    }

    /** Unpacks every entry of the zip under dir, keeping the entries' relative paths. */
    public static void unzip(String zip, String dir) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry entry;
            // getNextEntry moves the stream to the next entry's data, so the inner read loop sees
            // -1 at the end of that entry, not of the whole archive.
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent directories are created here because archives may omit directory entries
                // or list a file before its directory.
                target.getParentFile().mkdirs();
                // An existing file at the target path is overwritten.
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    IoUtils.closeQuietly(out);
                }
            }
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
