/*
 * Defines a directory-clearing policy and a composite that combines several such policies.
 */
package com.quavatro.cyvozo.storage;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * 文件夹清理策略
 */
public interface StorageClearPolicy {
    @WorkerThread
    boolean canClear(@NonNull File dir);

    @WorkerThread
    void clear(@NonNull File dir);

    class CompositeStorageClear implements StorageClearPolicy {
        private final List<StorageClearPolicy> policies;

        CompositeStorageClear(@NonNull List<StorageClearPolicy> clearPolicies) {
            this.policies = Collections.unmodifiableList(clearPolicies);
        }

        @Override
        public boolean canClear(@NonNull File dir) {
            // Returns true as soon as any policy can clear. An empty list gives false, so a
            // StorageDir with no policies is never cleared.
            for (StorageClearPolicy policy : policies) {
                if (policy.canClear(dir)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void clear(@NonNull File dir) {
            // Each policy is asked again and runs in list order, so a later policy sees the
            // directory after earlier ones have changed it.
            for (StorageClearPolicy policy : policies) {
                if (policy.canClear(dir)) {
                    policy.clear(dir);
                }
            }
        }
    }
}
