package com.sytenia.yimi.app;

import android.app.ActivityManager;
import android.util.Log;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.quavatro.cyvozo.base.utils.AppContext;

class BitmapMemoryCacheSupplier implements Supplier<MemoryCacheParams> {
    private final ActivityManager activityManager;

    BitmapMemoryCacheSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    @Override
    public MemoryCacheParams get() {
        // Every call recomputes the limits from the current memory class.
        return newCacheParams();
    }

    public MemoryCacheParams newCacheParams() {
        final int maxCacheSize = computeMaxCacheSize();
        if (AppContext.isDebug()) Log.e("BitmapMemoryCache", "maxCacheSize = " + maxCacheSize);
        // The cache holds at most 1024 entries. The eviction queue and the entry size are not
        // limited.
        return new MemoryCacheParams(
                maxCacheSize, // Max total size of elements in the cache
                1024, // Max entries in the cache，内存中缓存的个数
                Integer.MAX_VALUE, // Max total size of elements in eviction queue
                Integer.MAX_VALUE, // Max length of eviction queue
                Integer.MAX_VALUE); // Max cache entry size
    }

    /**
     * 根据堆大小计算解码后图片的内存缓存上限
     */
    private int computeMaxCacheSize() {
        // 单位是 MB
        final int memoryClass = activityManager.getMemoryClass();
        // 可用内存
        final int availableMemory = memoryClass * 1024 * 1024;
        int maxSize = Math.min(availableMemory, Integer.MAX_VALUE);

        // Tiers: a 24 MB class gives 4 MB and a 48 MB class gives 6 MB. A 128 MB class gives 128/5
        // = 25.6 MB. From 240 MB upward the result is capped at 48 MB.
        if (maxSize < 32 * 1024 * 1024) {
            // 堆内存过低
            return 4 * 1024 * 1024;
        } else if (maxSize < 64 * 1024 * 1024) {
            return 6 * 1024 * 1024;
        } else {
            return Math.min((maxSize / 5), 48 * 1024 * 1024);
        }
    }
}
