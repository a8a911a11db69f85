/*
 * Keeps one JSON record for each registered directory inside a private directory, and later
 * deletes directories whose record is clearable and has not been refreshed within the interval.
 * registerStorage writes or refreshes a record on a background Task, or removes it at once for a
 * non-clearable directory. clearDiscarded reads every record, removes each stale directory with
 * its contents, and then removes the record. Record files are named by the MD5 of the directory's
 * absolute path, so a directory always maps to the same record file.
 */
package com.quavatro.cyvozo.storage;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import bolts.Task;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.network.utils.Md5Utils;
import com.quavatro.cyvozo.base.utils.io.FileUtils;
import com.quavatro.cyvozo.json.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * 清理那些被标记为废弃的目录
 */
public class DiscardStorageClear {

    /**
     * This directory has no clear policies, so StorageDir.clearIfNeeded never deletes the records
     * kept here.
     */
    @NonNull
    final StorageDir discardDir = StorageDir.builder("storage.clear-discard")
            .setBaseDir(StorageDir.INTERNAL_FILES_DIR)
            .setClearable(false)
            .build();

    private final long intervalMillis;


    public DiscardStorageClear(@IntRange(from = 1L) int amount, TimeUnit timeUnit) {
        // For example, 120 days gives 120 * 86,400,000 = 10,368,000,000 ms.
        this.intervalMillis = timeUnit.toMillis(amount);
    }

    /**
     * A non-clearable dir has any existing entry deleted right away, so a dir that stops being
     * clearable is never swept. A clearable dir has its entry rewritten inside a Callable passed
     * to Task.callInBackground. This refreshes lastRegisterTime, so a dir registered again within the interval
     * survives.
     */
    void registerStorage(@NonNull final StorageDir dir) {
        if (!dir.isClearable()) {
            RegisterStorageItem currentStore = new RegisterStorageItem(dir);
            File entryFile = discardDir.getFile(currentStore.getKey());
            if (entryFile.exists()) {
                ClearStrategy.deleteFile(entryFile);
            }
            return;
        }
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                RegisterStorageItem currentStore = new RegisterStorageItem(dir);
                File entryFile = discardDir.getFile(currentStore.getKey());
                FileUtils.writeText(JsonUtils.toJson(currentStore), entryFile);

                return null;
            }
        });
    }

    @WorkerThread
    void clearDiscarded() throws IOException {
        File[] entries = discardDir.getDir().listFiles();
        if (entries == null) {
            return;
        }

        // Any IOException escapes and ends the loop, so the remaining entries wait for a later
        // call.
        for (File entry : entries) {
            RegisterStorageItem store = JsonUtils.fromJson(FileUtils.readText(entry), RegisterStorageItem.class);
            // A record that parses to null, or one written while its directory was not clearable,
            // is kept.
            if (store == null || !store.clearable) {
                continue;
            }
            // Uses StorageManager's Clock, the same source that stamped lastRegisterTime.
            long lastRegisterAgeTime = StorageManager.currentTime() - store.lastRegisterTime;
            if (lastRegisterAgeTime < intervalMillis) {
                continue;
            }
            File storageDir = new File(store.storagePath);
            if (storageDir.exists() && storageDir.isDirectory()) {
                // Contents go first so the directory is empty when it is deleted. The record is
                // removed even if the directory no longer exists.
                FileUtils.deleteRecursively(storageDir);
                ClearStrategy.deleteFile(storageDir);
            }
            ClearStrategy.deleteFile(entry);
        }
    }

    static class RegisterStorageItem implements ProguardKeep {
        boolean clearable = true;
        String storagePath = "";
        long lastRegisterTime = StorageManager.currentTime();
        int version = 1;

        RegisterStorageItem(StorageDir dir) {
            clearable = dir.isClearable();
            storagePath = dir.getDir().getAbsolutePath();
            lastRegisterTime = StorageManager.currentTime();
        }

        /**
         * Hashing the absolute path gives a fixed file name per directory, so registering again
         * overwrites the same record.
         */
        public String getKey() {
            return Md5Utils.md5(storagePath);
        }

        @Override
        public String toString() {
            return "RegisterStorageItem{" +
                    "clearable=" + clearable +
                    ", storagePath='" + storagePath + '\'' +
                    ", lastRegisterTime=" + lastRegisterTime +
                    ", version=" + version +
                    '}';
        }
    }
}
