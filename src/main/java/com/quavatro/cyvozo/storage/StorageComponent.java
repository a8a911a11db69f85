/*
 * Lifecycle hook whose onReady queues storage cleanup on the IO executor and returns at once.
 * clearAll runs before clearDiscarded within the same task.
 */
package com.quavatro.cyvozo.storage;

import com.quavatro.cyvozo.ComponentLifecycle;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.wellara.core.annotation.InkeComponent;

/**
 * Once the components have registered their storage dirs, clears them and the dirs no longer
 * registered, off the main thread.
 */
@InkeComponent(order = 2)
public class StorageComponent implements ComponentLifecycle {
    @Override
    public void onReady() {
        RxExecutors.Io.execute(() -> {
            StorageManager.clearAll();
            StorageManager.clearDiscarded();
        });
    }
}
