/*
 * Detects repeated push task ids by keeping one empty marker file per id, named by a hash of the
 * id, in a dedicated storage dir.
 */
package com.sytenia.yimi.business.push.base.passthrough;

import android.support.annotation.NonNull;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.io.FileUtils;
import com.quavatro.cyvozo.base.utils.hash.ByteEncoder;
import com.quavatro.cyvozo.base.utils.hash.Digests;
import com.quavatro.cyvozo.network.utils.StringUtils;
import com.quavatro.cyvozo.storage.StorageDir;

import java.io.File;
import java.io.IOException;

public class PushTaskIdCache {
    /**
     * The storage dir is configured as clearable, with a maximum age of 3 days, in the internal
     * files dir.
     */
    public static final StorageDir taskIdStore = StorageDir.builder("push.taskid")
                    .setClearable(true)
                    .addMaxAgeDays(3)
                    .setBaseDir(StorageDir.INTERNAL_FILES_DIR)
                    .build();

    /**
     * @return 任务id的存储文件名
     */
    @NonNull
    private static String hashTaskId(@NonNull String taskId) {
        // The digest of the id's bytes is encoded into the name, so any characters in the id give
        // a digest-based file name.
        return ByteEncoder.encode(Digests.getDigest().digest(taskId.getBytes()));
    }

    private static void recordTaskId(@NonNull String taskId) {
        String fileName = hashTaskId(taskId);
        // An IOException is only printed, so the id stays unrecorded and a later copy is not
        // caught as a duplicate.
        try {
            FileUtils.createFile(taskIdStore.getFile(fileName));
        } catch (IOException e) { ThrowableExtension.printStackTrace(e);}
    }

    /**
     * @return 判断任务 id 是否重复
     */
    static boolean checkAndRecord(@NonNull String taskId) {
        // An empty id is never recorded and always counts as new.
        if(StringUtils.isEmpty(taskId)) {
            return false;
        }
        File fileCache = taskIdStore.getFile(hashTaskId(taskId));
        boolean hadExist = fileCache.exists();
        if (!hadExist) {
            recordTaskId(taskId);
        }
        return hadExist;
    }
}
