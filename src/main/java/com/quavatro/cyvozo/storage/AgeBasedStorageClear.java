/*
 * Deletes each top-level entry of a directory whose last change is at least the configured age
 * old, and reports that it can always clear.
 */
package com.quavatro.cyvozo.storage;

import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.io.FileUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * 依据过期时间清理的清理策略
 */
public class AgeBasedStorageClear implements StorageClearPolicy {
    private final long maxAgeMillis;

    public AgeBasedStorageClear(int amount, TimeUnit timeUnit) {
        this.maxAgeMillis = timeUnit.toMillis(amount);
    }

    @Override
    public void clear(@NonNull File dir) {
        File[] entries = dir.listFiles();
        if (entries == null) {
            return;
        }
        for (File entry : entries) {
            // Age is measured per entry against the wall clock. An entry exactly maxAgeMillis old
            // is removed, while one dated in the future has a negative age and is kept.
            long lastModifyAge = System.currentTimeMillis() - entry.lastModified();
            if (lastModifyAge < maxAgeMillis) {
                continue;
            }
            // Contents are emptied first so that the entry itself can then be deleted.
            FileUtils.deleteRecursively(entry);
            ClearStrategy.deleteFile(entry);
        }
    }

    @Override
    public boolean canClear(@NonNull File dir) {
        return true;
    }
}
