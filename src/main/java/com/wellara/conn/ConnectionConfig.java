/*
 * Holds settings for the connection layer. It is built with the required uid and port, and its
 * remaining public fields keep their defaults unless the caller assigns them.
 * ConnectionManager.init stores one instance, and its static getters read these fields later. The
 * default factories attach a ConnStatsLogger listener to every connection they create.
 */
package com.wellara.conn;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.wellara.conn.client.ConnContext;
import com.wellara.conn.core.address.ConnAddress;
import com.wellara.conn.core.crypto.RSAManager;
import com.wellara.conn.core.protocol.auth.AuthInfo;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.core.util.ConnLog;
import com.wellara.conn.core.util.LogLevel;
import com.wellara.conn.extend.stats.ConnStatsLogger;
import com.wellara.conn.sa.SaFactory;
import com.wellara.conn.ua.UaConnection;
import com.wellara.conn.ua.UaFactory;

import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

import xin.banana.function.Function;
import xin.banana.function.Supplier2;

public class ConnectionConfig {

    /**
     * Default factory for UaConnection. It attaches a stats logger named after the connection's
     * class to each new connection.
     */
    private static final UaFactory connectionFactory = (uid, supportHandshake) -> {
        UaConnection c = UaConnection.create(uid, supportHandshake);
        c.addListener(new ConnStatsLogger(c.getClass().getSimpleName()));
        return c;
    };
    /**
     * Default factory for broadcast contexts. It attaches a stats logger labelled
     * "BroadcastConnection" to each one.
     */
    private static final SaFactory broadcastFactory = (uid) -> {
        ConnContext c = new ConnContext(uid);
        c.addListener(new ConnStatsLogger("BroadcastConnection"));
        return c;
    };

    @NonNull
    public final UInt32 uid;
    @NonNull
    public final UInt16 port;
    // 有这个的话，用这个
    public ScheduledExecutorService scheduler;
    /**
     * Optional suppliers. ConnectionManager calls them on every request and fails its require
     * check if they were never set.
     */
    public Supplier2<ConnAddress> uaCache;
    public Function<Integer, ConnAddress> saCacheByIndex;
    public RSAManager rsaManager;
    public Function<AuthInfo, String> signProvider;
    public Supplier2<JSONObject> rawInfo;
    public ConnLog logger;
    @NonNull
    public LogLevel logLevel = LogLevel.DEFAULT;
    public boolean debugEnabled = false;
    @IntRange(from = 1)
    public int maxRetry = 10;
    @IntRange(from = 1000)
    public int connectTimeout = 5000;
    @IntRange(from = 1000)
    public int heartbeatTimeout = 5000;
    @IntRange(from = 1000)
    public int readTimeout = 5000;
    @IntRange(from = 1000)
    public int writeTimeout = 5000;
    @IntRange(from = 1000)
    public int retryTimeout = 5000;
    @IntRange(from = 1)
    public int maxConnections = 200;
    @NonNull
    public UaFactory uaFactory = connectionFactory;
    @NonNull
    public SaFactory saFactory = broadcastFactory;

    public ConnectionConfig(@NonNull UInt32 uid,
                            @NonNull UInt16 port) {
        this.uid = uid;
        this.port = port;
    }
}
