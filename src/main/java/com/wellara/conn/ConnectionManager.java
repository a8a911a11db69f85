/*
 * Process-wide holder of the connection configuration and the application context. init stores
 * them, and the static getters give the rest of the connection code read access. Every getter
 * except getLogger goes through getConfig, which throws IllegalStateException until init has run.
 * Optional callbacks are checked with require and invoked on each call. Connection objects are
 * created through the configured factories.
 */
package com.wellara.conn;

import android.content.Context;
import android.support.annotation.NonNull;

import com.wellara.conn.client.ConnContext;
import com.wellara.conn.core.address.ConnAddress;
import com.wellara.conn.core.crypto.RSAManager;
import com.wellara.conn.core.protocol.auth.AuthInfo;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.core.util.ConnLog;
import com.wellara.conn.core.util.LogLevel;
import com.wellara.conn.core.utils.CodecUtils;
import com.wellara.conn.core.utils.Logger;
import com.wellara.conn.ua.UaConnection;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

import xin.banana.function.Function;
import xin.banana.function.Supplier2;

public class ConnectionManager {

    private static final ConnectionManager INSTANCE = new ConnectionManager();
    /**
     * Shared single-thread scheduler created when the class loads. It is used only when the config
     * provides no scheduler of its own.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    private Context appContext; // 这里只保存 application 对象
    private ConnectionConfig config;

    private ConnectionManager() {
    }

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Calling init again replaces both the stored context and the config. Storing the application
     * context keeps the manager from holding on to an Activity.
     */
    public void init(Context context, ConnectionConfig config) {
        CodecUtils.require(context != null);
        CodecUtils.require(config.maxRetry > 0);
        CodecUtils.expect(config.maxConnections > config.maxRetry);
        appContext = context.getApplicationContext();
        this.config = config;
    }

    /**
     * Every config-based getter depends on init having run first.
     */
    public static ConnectionConfig getConfig() {
        ConnectionConfig config = getInstance().config;
        if (null == config) {
            throw new IllegalStateException("还没有对长链接进行配置");
        }
        return config;
    }

    public static boolean isDebugEnabled() {
        return getConfig().debugEnabled;
    }

    /**
     * The configured log sink, or null before init.
     */
    public static ConnLog getLogger() {
        ConnectionConfig config = getInstance().config;
        return config == null ? null : config.logger;
    }

    @NonNull
    public static LogLevel getLogLevel() {
        return getConfig().logLevel;
    }

    @NonNull
    public static ScheduledExecutorService getScheduler() {
        ScheduledExecutorService s = getConfig().scheduler;
        // A scheduler set in the config takes priority; otherwise all callers share the
        // single-thread fallback.
        return null == s ? scheduler : s;
    }

    public static int getMaxRetry() {
        return getConfig().maxRetry;
    }

    /**
     * The supplier is called on each request, so the address can change between calls.
     */
    public static ConnAddress getUaCache() {
        Supplier2<ConnAddress> supplier = getConfig().uaCache;
        CodecUtils.require(supplier != null, "没有配置ua ip");
        return supplier.get();
    }

    public static ConnAddress getSaByIndex(int index) {
        Function<Integer, ConnAddress> function = getConfig().saCacheByIndex;
        CodecUtils.require(function != null, "没有配置sa ip");
        return function.apply(index);
    }

    @NonNull
    public static UInt32 getUid() {
        return getConfig().uid;
    }

    public static JSONObject getRawInfo() {
        Supplier2<JSONObject> supplier = getConfig().rawInfo;
        CodecUtils.require(supplier != null, "没有配置原子信息");
        return supplier.get();
    }

    @NonNull
    public static RSAManager getRsaManager() {
        RSAManager m = getConfig().rsaManager;
        CodecUtils.require(m != null, "rsaManager" +" == null");
        return m;
    }

    public static int getConnectTimeout() {
        return getConfig().connectTimeout;
    }

    public static int getHeartbeatTimeout() {
        return getConfig().heartbeatTimeout;
    }

    public static int getReadTimeout() {
        return getConfig().readTimeout;
    }

    public static int getWriteTimeout() {
        return getConfig().writeTimeout;
    }

    public static int getRetryTimeout() {
        return getConfig().retryTimeout;
    }

    public static String sign(AuthInfo authInfo) {
        Function<AuthInfo, String> function = getConfig().signProvider;
        CodecUtils.require(function != null, "没有配置身份校验sign");
        return function.apply(authInfo);
    }

    public static int getMaxConnections() {
        return getConfig().maxConnections;
    }

    /**
     * Creation goes through the configured factory, which by default attaches a stats logger.
     */
    public static UaConnection createUa(UInt32 uid, boolean supportHandshake) {
        Logger.log("ConnectionManager", "createUa() called with: uid = [" + uid + "], supportHandshake = [" + supportHandshake + "]");
        return getConfig().uaFactory.create(uid, supportHandshake);
    }

    public static ConnContext createSa(UInt32 uid) {
        Logger.log("ConnectionManager", "createSa() called with: uid = [" + uid + "]");
        return getConfig().saFactory.create(uid);
    }

    public static Context getAppContext() {
        Context c = getInstance().appContext;
        CodecUtils.require(c != null);
        return c;
    }
}
