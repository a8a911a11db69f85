/*
 * Supplies executors to Fresco's image pipeline. Disk reads and writes share one executor from the
 * IO pool, and decoding uses the computation pool. Background tasks also draw from the IO pool,
 * while lightweight work runs on its own single-thread pool.
 */
package com.sytenia.yimi.app;

import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.quavatro.cyvozo.base.utils.concurrent.ExecutorPools;
import com.quavatro.cyvozo.base.utils.concurrent.InkeExecutors;
import com.quavatro.cyvozo.base.utils.concurrent.InkeThreadFactory;

import java.util.concurrent.Executor;

class ExecutorSupplierImpl implements ExecutorSupplier {
    private final Executor storageExecutor = ExecutorPools.IO_EXECUTOR.get();
    private final Executor decodeExecutor = ExecutorPools.COMPUTATION_EXECUTOR.get();
    private final Executor backgroundExecutor = ExecutorPools.IO_EXECUTOR.get();
    /**
     * Created per instance, and FrescoConfig makes a new ExecutorSupplierImpl for every builder,
     * so each builder owns a separate single light-work thread.
     */
    private final Executor lightWeightExecutor = InkeExecutors.newFixedThreadPool(1, new InkeThreadFactory("Fresco-Light-Work", 10, false));

    @Override
    public Executor forLocalStorageRead() {
        return this.storageExecutor;
    }

    @Override
    public Executor forLocalStorageWrite() {
        // Returns the same field as forLocalStorageRead, so disk reads and writes are queued on
        // one executor.
        return this.storageExecutor;
    }

    @Override
    public Executor forDecode() {
        return this.decodeExecutor;
    }

    @Override
    public Executor forBackgroundTasks() {
        return this.backgroundExecutor;
    }

    @Override
    public Executor forLightweightBackgroundTasks() {
        return this.lightWeightExecutor;
    }
}
