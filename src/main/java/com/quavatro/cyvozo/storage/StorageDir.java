/*
 * Describes a named subdirectory under a chosen base location, built with StorageDirBuilder, and
 * resolves it to a File that is created on first use. The four base suppliers place it under the
 * app's internal or external files or cache directory. The external suppliers fall back to
 * internal storage when storage is not mounted or the path is null. getFile resolves a relative
 * path and, when a legacy directory is set, moves an existing old file into the new location.
 * clearIfNeeded applies the composite of the builder's clear policies to the resolved directory.
 */
package com.quavatro.cyvozo.storage;

import android.os.Environment;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.config.ChannelManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 目录拥有者
 * 负责管理文件夹清理，迁移旧文件夹至新目录等功能
 */
public class StorageDir {
    /** 内部存储：files目录 */
    public static final Supplier<File> INTERNAL_FILES_DIR = new Supplier<File>() {
        @Override
        public File get() {
            return new File(AppContext.get().getFilesDir(), getSubDirName());
        }
    };

    /** 外部存储：files目录，根据外部存储状态，如果外部存储无法访问，则使用内部存储 */
    public static final Supplier<File> EXTERNAL_FILES_DIR = new Supplier<File>() {
        @Override
        public File get() {
            if (isExternalStorageMounted()) {
                File externalFilesDir = AppContext.get().getExternalFilesDir(null);
                if (externalFilesDir != null) {
                    return new File(externalFilesDir, getSubDirName());
                }
            }
            return INTERNAL_FILES_DIR.get();
        }
    };

    /** 内部存储：cache目录 */
    public static final Supplier<File> INTERNAL_CACHE_DIR = new Supplier<File>() {
        @Override
        public File get() {
            return new File(AppContext.get().getCacheDir(), getSubDirName());
        }
    };

    /** 外部存储：cache目录，根据外部存储状态，如果外部存储无法访问，则使用内部存储 */
    public static final Supplier<File> EXTERNAL_CACHE_DIR = new Supplier<File>() {
        @Override
        public File get() {
            if (isExternalStorageMounted()) {
                File externalCacheDir = AppContext.get().getExternalCacheDir();
                if (externalCacheDir != null) {
                    return new File(externalCacheDir, getSubDirName());
                }
            }
            return INTERNAL_CACHE_DIR.get();
        }
    };

    private static String getSubDirName() {
        // Keeps test-server data and regular data in separate subdirectories.
        return ChannelManager.isTestServer() ? "YimiTest" : "Yimi";
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    @NonNull
    final Supplier<File> baseDirSupplier;
    @NonNull
    private final String subDirName;
    private final boolean clearable;
    @NonNull
    private final StorageClearPolicy clearPolicy;
    @Nullable
    private final File legacyDir;

    /**
     * Set once by getDir. It is volatile so that other threads see the published value.
     */
    private volatile File cachedDir;

    private StorageDir(StorageDirBuilder builder) {
        this.baseDirSupplier = builder.baseDirSupplier;
        this.subDirName = builder.name;
        this.clearable = builder.clearable;
        // Collections.unmodifiableList wraps the builder's list as a view instead of copying it.
        this.clearPolicy = new StorageClearPolicy.CompositeStorageClear(builder.clearPolicies);
        this.legacyDir = builder.legacyDir;
    }

    /**
     * 确保目录存在，如果不存在则创建
     * @return 获取目录的文件
     */
    public synchronized @NonNull File getDir() {
        // The base supplier is read only on the first call, so a later change in external storage
        // state does not move the directory. Both the base directory and the subdirectory are
        // created if they are missing.
        if (cachedDir == null) {
            cachedDir = StorageManager.ensureDirExists(new File(StorageManager.ensureDirExists(baseDirSupplier.get()), subDirName));
        }
        return cachedDir;
    }

    /**
     * 返回目录下的文件，若旧目录中存在该文件则迁移到新目录
     */
    public File getFile(String relativePath) {
        File newFile = new File(getDir(), relativePath);
        if (newFile.exists()) {
            return newFile;
        }

        if (legacyDir != null) {
            File oldFile = new File(legacyDir, relativePath);
            if (oldFile.exists() && !newFile.exists()) {
                // If the rename fails, the old file is returned so callers still reach the
                // existing data. After a successful rename, or when there is no legacy file, the
                // new path is returned.
                if (!oldFile.renameTo(newFile)) {
                    AppLogger.warn("rename失败, from:" + oldFile + ", to: " + newFile);
                    return oldFile;
                }
            }
        }

        return newFile;
    }

    @WorkerThread
    public void clearIfNeeded() {
        // Runs on the calling thread, and the getDir call may create the directory before any
        // clearing.
        File entry = getDir();
        if (clearPolicy.canClear(entry)) {
            clearPolicy.clear(entry);
        }
    }

    public boolean isClearable() {
        return clearable;
    }

    public static StorageDirBuilder builder(String name) {
        return new StorageDirBuilder(name);
    }

    public static class StorageDirBuilder {
        private final String name;
        /**
         * Defaults to internal files storage when setBaseDir is not called.
         */
        private volatile Supplier<File> baseDirSupplier = INTERNAL_FILES_DIR;
        /**
         * Defaults to true. DiscardStorageClear sweeps only directories that were registered while
         * clearable.
         */
        private boolean clearable = true;
        private final List<StorageClearPolicy> clearPolicies = new ArrayList<>();
        private File legacyDir;

        public StorageDirBuilder(String name) {
            this.name = name;
        }

        public StorageDirBuilder setBaseDir(@NonNull Supplier<File> baseDirSupplier) {
            this.baseDirSupplier = baseDirSupplier;
            return this;
        }

        public StorageDirBuilder setClearable(boolean clearable) {
            this.clearable = clearable;
            return this;
        }

        public StorageDirBuilder addMaxAgeDays(@IntRange(from = 1) int maxAgeDays) {
            // Each call adds another policy. For example, 7 days becomes 7 * 86,400,000 =
            // 604,800,000 ms, and entries at least that old are deleted.
            this.clearPolicies.add(new AgeBasedStorageClear(maxAgeDays, TimeUnit.DAYS));
            return this;
        }

        @NonNull
        public StorageDir build() {
            return new StorageDir(this);
        }
    }
}
