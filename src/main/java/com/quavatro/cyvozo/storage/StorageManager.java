/*
 * Keeps a static registry of StorageDirs and passes each new one to a shared DiscardStorageClear
 * with a 120-day interval. It also offers bulk clearing of the registered directories and of the
 * discarded ones.
 */
package com.quavatro.cyvozo.storage;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.quavatro.cyvozo.common.time.Clock;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class StorageManager {
    private static final List<StorageDir> registeredDirs = new LinkedList<>();
    private static final DiscardStorageClear discardClear = new DiscardStorageClear(120, TimeUnit.DAYS);

    private static final long startTime;

    static {
        // Static initializers run in source order, so both fields already exist here. The record
        // directory is registered but gets no record for itself.
        register(discardClear.discardDir);
        startTime = System.currentTimeMillis();
    }

    public static void register(@NonNull StorageDir dir) {
        // StorageDir does not override equals, so registering the same instance twice does
        // nothing, while a second instance for the same path is added again.
        if (!registeredDirs.contains(dir)) {
            registeredDirs.add(dir);
            if (dir != discardClear.discardDir) {
                discardClear.registerStorage(dir);
            }
        }
    }

    @WorkerThread
    public static void clearAll() {
        for (StorageDir dir : registeredDirs) {
            dir.clearIfNeeded();
        }
    }

    @WorkerThread
    public static void clearDiscarded() {
        try {
            discardClear.clearDiscarded();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 确保文件夹存在，如果不存在则创建
     * @return 传入的文件夹
     */
    static File ensureDirExists(@NonNull File dir) {
        if (dir.exists() && dir.isDirectory()) {
            return dir;
        }
        // mkdir succeeds only when the parent exists, and mkdirs then creates any missing parents.
        // If both fail, the directory is returned anyway after a warning.
        if (dir.mkdir()) {
            return dir;
        }

        if (dir.mkdirs()) {
            return dir;
        }

        Log.w("InkeStorageManager", "makeSureDirExists: mkdir failed, dir = " + dir);
        return dir;
    }

    static long currentTime() {
        return Clock.getInstance().currentTimeMillis();
    }
}
