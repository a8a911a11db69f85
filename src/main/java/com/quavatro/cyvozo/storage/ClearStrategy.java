/*
 * Provides shared file-ordering comparators, two strategy constants and a delete helper that logs,
 * rather than throws, when a delete fails.
 */
package com.quavatro.cyvozo.storage;

import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.quavatro.cyvozo.base.utils.io.FileUtils;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;

/**
 * 通用文件夹清理策略
 */
public abstract class ClearStrategy {
    /**
     * 按照最后修改日期排序，从旧至新排序
     */
    @VisibleForTesting
    static final Comparator<File> OLDEST_FIRST = new Comparator<File>() {
        @Override
        public int compare(File file1, File file2) {

            // File.lastModified returns 0 for a missing file, so such a file sorts first.
            return Long.compare(file1.lastModified(), file2.lastModified());
        }
    };

    /**
     * 从新到旧排序
     */
    @VisibleForTesting
    static final Comparator<File> NEWEST_CREATED_FIRST = Collections.reverseOrder(new Comparator<File>() {
        @Override
        public int compare(File file1, File file2) {
            // This is the reverse of FileUtils' modification time, so the most recently changed
            // entry comes first.
            return Long.compare(FileUtils.lastModified(file1), FileUtils.lastModified(file2));
        }
    });

    public static final ClearStrategy DEFAULT_STRATEGY = new ClearStrategy() {
    };

    public static final ClearStrategy NO_OP_STRATEGY = new ClearStrategy() {
    };

    static void deleteFile(File entry) {
        // File.delete returns false instead of throwing, so a failure is only logged and the
        // caller carries on.
        if (!entry.delete()) {
            Log.w("ClearStrategy", "delete file failed, file:" + entry);
        }
    }
}
