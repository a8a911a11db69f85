/*
 * Caches objects under a key that doubles as a file path. Every value goes into the default
 * Pickles store, and UserModel and LoginResultModel values are also Java-serialized to the file at
 * that path. read tries the store first and falls back to the file. A value found in a file is
 * copied into the store, and the file is deleted unless its type is one of those two. write is
 * synchronized, while read and remove are not.
 */
package com.quavatro.cyvozo.common.util;

import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.storage.StoragePaths;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.config.ChannelManager;
import com.quavatro.cyvozo.mechanism.config.Pickles;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@Deprecated
public class ObjectCache {

    public static void remove(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        Pickles.getDefaultPickle().remove(key);
        File f = new File(key);
        // Only a regular file is deleted; a directory at the key path is left alone.
        if (f.exists() && f.isFile()) {
            f.delete();
        }
    }

    public static Object read(String key, Class<?> type) {
        try {
            // Any exception from the store is swallowed, so the lookup falls through to the file.
            Object value = Pickles.getDefaultPickle().get(key, type);
            if (value != null) {
                return value;
            }
        } catch (Exception e) {

        }
        return readFromFile(key);
    }

    @Nullable
    @VisibleForTesting
    @Deprecated
    static Object readFromFile(String path) {
        File file = new File(path);
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        if (!file.exists()) {
            return null;
        }

        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            Object value = ois.readObject();
            try {
                // A failed copy into the store does not discard the value already read.
                persistOrDelete(path, value);
            } catch (Exception e) {
            }
            return value;
        } catch (OutOfMemoryError e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        } finally {
            IoUtils.closeQuietly(ois);
            IoUtils.closeQuietly(fis);
        }
    }

    private static void persistOrDelete(String key, Object value) {
        Pickles.getDefaultPickle().put(key, value);
        // Values of other types were already copied into the store, so their file is deleted to
        // finish moving them off disk.
        if (!isPersistable(value)) {
            File f = new File(key);
            if (f.exists()) {
                f.delete();
            }
        }
    }

    public synchronized static void write(String key, Object value) {
        // An empty key or a null value is ignored; it does not clear an existing entry.
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }

        try {
            Pickles.getDefaultPickle().put(key, value);
        } catch (Exception e) {
        }
        if (isPersistable(value)) {
            writeToFile(key, value);
        }
    }

    private static boolean isPersistable(Object value) {
        return value instanceof UserModel || value instanceof LoginResultModel;
    }

    @Deprecated
    @VisibleForTesting
    static void writeToFile(String path, Object value) {
        ObjectOutputStream oos = null;
        FileOutputStream fos = null;

        if (TextUtils.isEmpty(path) || value == null) {
            return;
        }

        File file = new File(path);
        // The path must include a parent directory, because getParentFile returns null for a bare
        // name and this call would then throw.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // If the parent directory still cannot be made, nothing is written.
        if (!file.getParentFile().exists()) {
            return;
        }

        if (file.exists()) {
            file.delete();
        }

        try {
            fos = new FileOutputStream(path);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(value);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            //delete invalid file
            if (file.exists()) {
                file.delete();
            }
        } catch (OutOfMemoryError e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            IoUtils.closeQuietly(oos);
            IoUtils.closeQuietly(fos);
        }
    }

    public static String getLoginResultPath() {
        // getUserDir already ends with a separator; java.io.File collapses the doubled one.
        return StoragePaths.getUserDir() + File.separator + "loginresult.cache";
    }

    public static String getVisitorLoginResultPath() {
        return StoragePaths.getUserDir() + File.separator + "loginresult-visitor.cache";
    }

    public static String getUserCachePath() {
        // Uses a Northwind folder beside the StoragePaths base folder, not inside it.
        String folderName = !ChannelManager.isTestServer() ? "Northwind" : "NorthwindTest";
        return StoragePaths.getExternalFilesRoot() + File.separator + folderName + File.separator + "user" + File.separator + "loginresult.cache";
    }

    public static String getUserModelPath(int uid) {
        // The uid is prepended with no separator, e.g. 42 gives 42usermodel.cache.
        return StoragePaths.getUserDir() + File.separator + uid + "usermodel.cache";
    }
}
