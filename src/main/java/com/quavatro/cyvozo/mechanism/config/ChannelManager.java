package com.quavatro.cyvozo.mechanism.config;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;
import com.quavatro.cyvozo.base.utils.prefs.SharedPrefs;
import com.quavatro.cyvozo.base.utils.tuple.Triple;
import com.quavatro.cyvozo.logger.AppLogger;

public class ChannelManager {

    /**
     * Build flags come from manifest meta-data of the running package.
     */
    private static final Supplier<Triple<String, Boolean, Boolean>> buildInfo = Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier<Triple<String, Boolean, Boolean>>() {
        @Override
        public Triple<String, Boolean, Boolean> get() {
            return readBuildInfo();
        }

        public Triple<String, Boolean, Boolean> readBuildInfo() {
            String clientVersion = "";

            boolean isTestServer = false;
            boolean isStressTest = false;

            // Values assigned before a failure are kept. If meta-data is absent, the result is "",
            // false, false.
            try {
                ApplicationInfo info = AppContext.getPackageManager().getApplicationInfo(AppContext.getPackageName(), PackageManager.GET_META_DATA);
                clientVersion = info.metaData.getString("INKE_CLIENT_VERSION");
                isTestServer = info.metaData.getBoolean("IS_TEST_SERVER");
                isStressTest = info.metaData.getBoolean("IS_STRESS_TEST");
                AppLogger.info("客户端版本号: %s, 是否是测试环境: %s", clientVersion, isTestServer);
            } catch (Exception e) {
                // 读取失败时保留已读到的值
            }

            return Triple.of(clientVersion, isTestServer, isStressTest);
        }
    }));

    /**
     * Starts from the static ChannelInfo.instance. APK data replaces it only when valid, so a
     * malformed or missing entry, or an exception, leaves the fallback in place.
     */
    private static final Supplier<ChannelInfo> channelInfo = Suppliers.synchronizedSupplier(Suppliers.memoize(() -> {
        ChannelInfo channelInfo = ChannelInfo.instance;
        try {
            ChannelInfo info = readChannelFromApk();
            AppLogger.debug("从apk中读取到渠道信息 info: %s",info);
            if (ChannelInfo.isValid(info)) {
                channelInfo = info;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            Log.i("Legacy", "final channelInfo :" + channelInfo);
        }
        return channelInfo;
    }));

    public static String getClientVersion() {
        return buildInfo.get().first();
    }

    public static boolean isTestServer() {
        // In stress-test builds, a stored user choice overrides the manifest flag, but only once
        // "user_set" is true.
        if (isStressTest() && SharedPrefs.ofBoolean("user_set", false).get()) {
            return SharedPrefs.ofBoolean("user_set_value", false).get();
        }
        return buildInfo.get().second();
    }

    public static boolean isStressTest() {
        return buildInfo.get().third();
    }

    @Nullable
    private static ChannelInfo readChannelFromApk() {
        String apkPath = AppContext.getApplicationInfo().sourceDir;
        AppLogger.debug("从apk: %s",apkPath);
        // When no entry has the prefix, names[0] stays null and parse returns null.
        String[] names = ChannelInfo.findEntryNames(apkPath, new String[]{"META-INF/channel_"});
        ChannelInfo channelInfo = ChannelInfo.parse(names[0]);
        return channelInfo;
    }

    /**
     * The memoized value is null when it was first read before ChannelInfo.instance was set; the
     * instance set since then stands in for it.
     */
    private static ChannelInfo channel() {
        ChannelInfo info = channelInfo.get();
        return info != null ? info : ChannelInfo.instance;
    }

    public static String getLicenceId() {
        return channel().licenceId;
    }

    public static String getChannelCode() {
        return channel().channelCode;
    }

    public static String getAdCode() {
        return channel().adCode;
    }


}
