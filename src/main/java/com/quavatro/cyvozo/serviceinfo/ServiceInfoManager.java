/*
 * Holds the process-wide service configuration: switches, server URLs and a log id, answered from
 * a ServiceInfoCache tied to the current environment. setEnvironment chooses test or public and
 * can record a user choice in shared preferences. It also swaps in a cache backed by a
 * per-environment preference key, with a bundled asset file as its default value. The getters fall
 * back to the public environment if none was set. refresh requires an environment and fetches from
 * the primary and backup sources at once, writing each good response into the cache on an io
 * thread.
 */
package com.quavatro.cyvozo.serviceinfo;

import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.base.utils.prefs.SharedPrefs;
import com.quavatro.cyvozo.mechanism.helper.CrashReportAction1;
import com.quavatro.cyvozo.mechanism.http.CommonParamsManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.serviceinfo.model.ServiceInfoModel;
import com.quavatro.cyvozo.serviceinfo.model.SwitchModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 服务器配置信息管理器
 */
public class ServiceInfoManager {

    private static final ServiceInfoManager INSTANCE = new ServiceInfoManager();

    /**
     * Volatile because the refresh subscriber reads it on an io thread without holding the lock;
     * each environment change replaces it with a new instance.
     */
    private volatile ServiceInfoCache cache;
    /**
     * Null until setEnvironment or ensureEnvironment runs; refresh rejects this null state.
     */
    private Environment environment = null;

    private ServiceInfoManager() {
    }

    public static ServiceInfoManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setEnvironment(@NonNull Environment environment, boolean userSet) {
        // Setting the same environment again does nothing, so neither the preferences nor the
        // cache change.
        if (this.environment != environment) {
            this.environment = environment;

            // The two flags record that a user picked the environment and whether it was the test
            // one; the channel-driven call passes false and writes neither flag.
            if (userSet) {
                String userSetKey = "user_set";
                SharedPrefs.ofBoolean(userSetKey, false).set(true);
                String userSetValueKey = "user_set_value";
                SharedPrefs.ofBoolean(userSetValueKey, false).set(environment == Environment.TestEnv);
            }

            if (cache != null) {
                cache.invalidate();
            }
            // The built-in asset JSON is read again on every switch and passed as the default
            // value for this environment's preference key.
            cache = new ServiceInfoCache(SharedPrefs.ofString(environment.getLocalCacheKey(),
                    this.environment.getBuiltInServiceInfoConfig()));
        }
    }

    private boolean isUserLoggedIn() {
        return UserManager.getInstance().isLoggedIn();
    }

    public synchronized boolean isSwitchOn(boolean loggedIn, @NonNull final String key) {
        ensureEnvironment();

        SwitchModel sm = cache.findSwitch(key);
        if (sm == null) {
            Log.e("ServiceInfoManager", "getSwitch: " + key + "; 不存在这个key相关的开关配置");
            return false;
        }

        // Example: with switch_ = 1 and default_ = 0, a logged-in user gets true and a logged-out
        // user gets false; an unknown key logs an error and yields false.
        return (loggedIn ? sm.switch_ : sm.default_) != 0;
    }

    public synchronized boolean isSwitchOn(@NonNull String key) {
        // Login state is read from UserManager at call time.
        return isSwitchOn(isUserLoggedIn(), key);
    }


    public synchronized String getConfigValue(@NonNull final String key) {
        ensureEnvironment();
        return cache.getServerUrl(key);
    }

    public synchronized String getLogId() {
        ensureEnvironment();
        return cache.getLogId();
    }

    /**
     * Falls back to the public environment without recording a user choice, so the getters work
     * before the component has set anything.
     */
    private synchronized void ensureEnvironment() {
        if (this.environment == null) {
            setEnvironment(Environment.PublicEnv, false);
        }
    }

    @SuppressWarnings("UnusedReturnValue")
    public synchronized void refresh() {
        // Unlike the getters, refresh does not default the environment; it throws instead.
        if (this.environment == null) {
            throw new IllegalStateException("还没有设置环境");
        }

        // Both requests run together. The primary one sends the cached md5, and the backup one
        // fetches from the environment's fixed URL. Each response that passes the filter is
        // applied, so the cache can be updated twice, in arrival order.
        Observable.merge(
                WebService.fetchServiceInfo(this.cache.getMd5()),
                WebService.fetchServiceInfoFromBackup(this.environment.getBackupUpdateUrl())
        )
                .filter(new Func1<HttpResponse<ServiceInfoModel>, Boolean>() {
                    @Override
                    public Boolean call(HttpResponse<ServiceInfoModel> response) {
                        // Drops null responses, unsuccessful responses and responses without data.
                        return response != null
                                && response.isSuccess()
                                && response.getData() != null;
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(
                        new rx.functions.Action1<HttpResponse<ServiceInfoModel>>() {
                            @Override
                            public void call(HttpResponse<ServiceInfoModel> response) {
                                handleResponse(response);
                            }

                            private void handleResponse(HttpResponse<ServiceInfoModel> response) {
                                ServiceInfoModel data = response.getData();
                                // Reads the cache field at delivery time, so after an environment
                                // switch the response goes into the new cache.
                                cache.updateModel(data);

                                CommonParamsManager.getInstance().refreshServiceInfo();
                            }
                        },
                        new CrashReportAction1("Refresh ServiceInfo")
                );
    }


    /**
     * 环境
     */
    public enum Environment {
        /**
         * Each environment supplies its bundled default config asset, its backup fetch URL and the
         * preference key that holds its cache.
         */
        TestEnv {
            @Override
            String getBuiltInServiceInfoConfig() {
                return readAsserts("test_host.json");
            }

            @Override
            String getBackupUpdateUrl() {
                return "https://testservice.example/serviceinfo/info";
            }

            @Override
            String getLocalCacheKey() {
                return "service-info-cache-test-env-s";
            }
        },
        PublicEnv {
            @Override
            String getBuiltInServiceInfoConfig() {
                return readAsserts("public_host.json");
            }

            @Override
            String getBackupUpdateUrl() {
                return "https://serviceinfo.example/serviceinfo/info";
            }

            @Override
            String getLocalCacheKey() {
                return "service-info-cache-public-env-s";
            }
        };

        /**
         * Reads a whole asset as text in the platform default charset, up to 1024 chars per read;
         * an IOException yields an empty string.
         */
        private static String readAsserts(String file) {
            AssetManager am = AppContext.getContext().getAssets();
            BufferedReader br = null;
            try {
                InputStream in = am.open(file);
                br = new BufferedReader(new InputStreamReader(in));
                StringBuilder sb = new StringBuilder();
                char[] buffer = new char[1024];
                int read;
                while ((read = br.read(buffer)) != -1) {
                    sb.append(buffer, 0, read);
                }
                return sb.toString();
            } catch (IOException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                return "";
            } finally {
                // Closing the reader also closes the asset stream it wraps.
                IoUtils.closeQuietly(br);
            }
        }

        abstract String getBuiltInServiceInfoConfig();

        abstract String getBackupUpdateUrl();

        abstract String getLocalCacheKey();
    }

}
