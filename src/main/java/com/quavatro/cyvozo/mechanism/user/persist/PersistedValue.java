/*
 * Keeps one value in memory and passes it to ObjectCache.write under the key fixed at
 * construction.
 */
package com.quavatro.cyvozo.mechanism.user.persist;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import com.quavatro.cyvozo.common.util.ObjectCache;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class PersistedValue<T> {
    private String key;
    private T value;

    public PersistedValue(String key) {
        this.key = key;
    }

    /**
     * Synchronized, so the field update and the cache write happen together for each caller.
     */
    public synchronized void setValue(@NonNull T value) {
        this.value = value;
        ObjectCache.write(key, value);
    }
}
