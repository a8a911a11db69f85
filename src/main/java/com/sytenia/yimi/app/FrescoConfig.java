/*
 * Builds the Fresco image pipeline configuration and installs it. initFresco passes the builder
 * from createPipelineConfigBuilder to Fresco.initialize. The builder starts with a network fetcher
 * on the shared OkHttp client that adds a user-info header to every image request. It then sets
 * the bitmap memory-cache supplier, RGB_565 bitmaps, downsampling, custom executors, two disk
 * caches under the storage base directory, and a trim registry. Each call to
 * createPipelineConfigBuilder registers a new MemoryTrimRegistry with the context.
 */
package com.sytenia.yimi.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.common.storage.StoragePaths;
import com.quavatro.cyvozo.network.http.OkHttpClientProvider;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class FrescoConfig {
    static void initFresco(Context context) {
        Fresco.initialize(context, createPipelineConfigBuilder(context).build());
    }

    public static ImagePipelineConfig.Builder createPipelineConfigBuilder(Context context) {
        MemoryTrimRegistry memories = new MemoryTrimRegistry();
        // The same registry is registered for component callbacks, so the system's onLowMemory
        // reaches it. It is also set as the pipeline's trimmable registry, so Fresco's caches
        // register into it. Without either link, low-memory trims would not reach the caches.
        context.registerComponentCallbacks(memories);

        return PipelineConfigFactory.create(context, OkHttpClientProvider.getClient())
                .setBitmapMemoryCacheParamsSupplier(new BitmapMemoryCacheSupplier(AppContext.getActivityManager()))
                .setBitmapsConfig(createBitmapConfig())
                .setDownsampleEnabled(true)
                .setExecutorSupplier(new ExecutorSupplierImpl())
                .setMainDiskCacheConfig(createMainDiskCacheConfig())
                .setSmallImageDiskCacheConfig(createSmallDiskCacheConfig())
                .setMemoryTrimmableRegistry(memories);
    }

    /**
     * 使用在请求发送前附加用户信息请求头的 NetworkFetcher
     */
    private static class PipelineConfigFactory {
        static ImagePipelineConfig.Builder create(Context context, OkHttpClient client) {
            return ImagePipelineConfig.newBuilder(context)
                    .setNetworkFetcher(new AuthedOkHttpFetcher(client));
        }
    }

    private static class AuthedOkHttpFetcher extends OkHttpNetworkFetcher {
        private UserInfoInterceptor userInfo;

        AuthedOkHttpFetcher(OkHttpClient client) {
            super(client);
            userInfo = UserInfoInterceptor.getInstance();
        }

        @Override
        protected void fetchWithRequest(OkHttpNetworkFetchState fetchState, Callback callback, Request request) {
            // Rebuilds the request with the Inke-Info header before the base fetcher sends it, so
            // each image fetch carries the uid and device id held by UserInfoInterceptor.
            super.fetchWithRequest(fetchState, callback, userInfo.attachInfoHeader(request));
        }
    }

    @NonNull
    private static Bitmap.Config createBitmapConfig() {
        // RGB_565 uses two bytes per pixel instead of ARGB_8888's four, halving decoded bitmap
        // memory at the cost of the alpha channel.
        return Bitmap.Config.RGB_565;
    }

    /**
     * 主磁盘缓存配置
     */
    private static DiskCacheConfig createMainDiskCacheConfig() {
        String baseDir = StoragePaths.getBaseDir();
        File defaultCacheDir = new File(baseDir + "fresco");
        if (!defaultCacheDir.exists()) defaultCacheDir.mkdirs();

        // Sizes are in bytes: 40 << 20 is 40 × 1,048,576 = 41,943,040, or 40 MB. The limit shrinks
        // to 20 MB and 10 MB when the device reports low or very low disk space.
        return DiskCacheConfig.newBuilder(AppContext.getContext())
                .setBaseDirectoryPath(new File(baseDir))
                .setBaseDirectoryName("fresco")
                .setMaxCacheSize(40 << 20)
                .setMaxCacheSizeOnLowDiskSpace(20 << 20) // 手机空间不足时允许的大小
                .setMaxCacheSizeOnVeryLowDiskSpace(10 << 20) // 手机空间特别不足时允许的大小
                .setVersion(0)
                .build();
    }

    /**
     * 小图磁盘缓存配置
     */
    private static DiskCacheConfig createSmallDiskCacheConfig() {
        String baseDir = StoragePaths.getBaseDir();
        File newCacheDir = new File(baseDir + "fresco_small");
        if (!newCacheDir.exists()) newCacheDir.mkdirs();
        // Uses the same limits as the main cache but its own directory, fresco_small, so small
        // images are cached apart from the main cache.
        return DiskCacheConfig.newBuilder(AppContext.getContext())
                .setBaseDirectoryPath(new File(baseDir))
                .setBaseDirectoryName("fresco_small")
                .setMaxCacheSize(40 << 20)
                .setMaxCacheSizeOnLowDiskSpace(20 << 20)
                .setMaxCacheSizeOnVeryLowDiskSpace(10 << 20)
                .setVersion(0)
                .build();
    }
}
