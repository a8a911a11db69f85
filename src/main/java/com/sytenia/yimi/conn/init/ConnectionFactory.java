/*
 * Sets up the shared ConnectionManager and the backup transport for broadcast connections, reading
 * timeouts and the retry limit from ConnSettings. connectAll calls configureConnections before
 * configureHeartbeat. The manager config carries factories that build broadcast and user
 * connections on demand. It also carries address suppliers that rotate through cached address
 * lists using one counter shared by both caches. Broadcast connections get stats logging, the
 * backup manager and a forwarding listener, while user connections get only stats logging.
 */
package com.sytenia.yimi.conn.init;

import android.util.Log;

import com.sytenia.yimi.conn.config.BackupAddressSource;
import com.sytenia.yimi.conn.config.ConnSettings;
import com.sytenia.yimi.conn.config.SaAddressCache;
import com.sytenia.yimi.conn.config.UaAddressCache;
import com.wellara.conn.ConnectionConfig;
import com.wellara.conn.ConnectionManager;
import com.wellara.conn.client.ConnContext;
import com.wellara.conn.core.ConnectionListener;
import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.ListenerDispatcher;
import com.wellara.conn.core.address.ConnAddress;
import com.wellara.conn.core.constant.Versions;
import com.wellara.conn.core.strategy.DefaultConnectStrategy;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.extend.sa.backup.SaBackupConfig;
import com.wellara.conn.extend.sa.backup.SaBackupManager;
import com.wellara.conn.extend.stats.ConnStatsLogger;
import com.wellara.conn.ua.UaConnection;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.mechanism.http.CommonParamsManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ConnectionFactory {

    /**
     * Passed as the first argument of the ConnectionConfig built in configureConnections.
     */
    public static final UInt32 broadcastId = UInt32.of(10003L);
    /**
     * Shared by the broadcast and user address pickers, so a pick from one cache also moves the
     * position used for the other.
     */
    private static final AtomicInteger roundRobinCounter = new AtomicInteger(0);

    public static void connectAll() {
        configureConnections();
        configureHeartbeat();
    }

    public static void configureHeartbeat() {
        final SaBackupConfig config = new SaBackupConfig(BackupAddressSource::get);
        // Settings are multiplied by 1000 into milliseconds, so a value of 5 becomes 5000.
        config.connectTimeoutMs = ConnSettings.backupConnectTimeout.get() * 1000;
        config.readTimeoutMs = ConnSettings.backupReadTimeout.get() * 1000;
        // Wraps the library's default channel factory, so each backup post passes through the
        // timing hooks in TimedRequestSender.
        config.httpChannelFactory = new TimedRequestSender(SaBackupConfig.DEFAULT_CHANNEL_FACTORY);
        SaBackupConfig.install(config);
    }

    public static void configureConnections() {
        final ConnectionConfig config = new ConnectionConfig(broadcastId, Versions.DEFAULT);
        // Factories are lambdas, so a connection is built only when the manager asks for one for a
        // given uid.
        config.uaFactory = (uid, isVisitor) -> createUserConnection(uid, isVisitor);
        config.saFactory = uid -> createBroadcastConnection(uid);
        config.maxRetry = ConnSettings.maxRetry.get();
        // Fixed here, unlike the other limits, which come from ConnSettings.
        config.maxConnections = 120;
        config.signProvider = new SignedRequestEncoder();
        config.rsaManager = new RsaKeyStore();
        config.connectTimeout = ConnSettings.connectTimeout.get() * 1000;
        config.heartbeatTimeout = ConnSettings.heartbeatTimeout.get() * 1000;
        config.readTimeout = ConnSettings.readTimeout.get() * 1000;
        config.writeTimeout = ConnSettings.writeTimeout.get() * 1000;
        config.retryTimeout = ConnSettings.retryTimeout.get() * 1000;
        // Both suppliers read their cache on every call, so each pick uses the list as it stands
        // at that moment. An empty list yields null.
        config.saCacheByIndex = index -> pickRoundRobin(SaAddressCache.get(index));
        config.uaCache = () -> pickRoundRobin(UaAddressCache.get());
        // Recomputed on each call, so the JSON follows the current common HTTP parameters.
        config.rawInfo = () -> CommonParamsManager.getInstance().getHttpParams().toJson();
        config.logger = new ConnLogger();
        final ConnectionManager manager = ConnectionManager.getInstance();
        manager.init(AppContext.getContext(), config);
    }

    private static ConnAddress pickRoundRobin(List<ConnAddress> list) {
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }

        // The first pick uses counter 1, so with three addresses successive picks go to indices 1,
        // 2, 0, 1.
        final int counter = roundRobinCounter.incrementAndGet();
        // floorMod keeps the index in range after the counter wraps past Integer.MAX_VALUE. At
        // Integer.MIN_VALUE with three addresses it gives 1, where % would give -2.
        final int index = Math.floorMod(counter, list.size());
        return list.get(index);
    }

    private static ConnContext createBroadcastConnection(UInt32 connId) {
        final ConnContext conn = new ConnContext(connId);
        conn.setConnectStrategy(new DefaultConnectStrategy());
        // Tags stats with the hex identity hash of this context, so output from separate broadcast
        // connections can be told apart.
        conn.addListener(new ConnStatsLogger("" + Integer.toHexString(System.identityHashCode(conn))));
        conn.addListener(new SaBackupManager(conn));
        // Forwards every callback to ListenerDispatcher except onUserEvent, which is only written
        // to the Android log.
        conn.addListener(new ConnectionListener() {
            @Override
            public void onInit() {
                ListenerDispatcher.onInit(this);
            }

            @Override
            public void onConnectStart(ConnAddress connAddress, long time) {
                ListenerDispatcher.onConnectStart(this, connAddress, time);
            }

            @Override
            public void onReceive(InkeProtocol protocol) {
                ListenerDispatcher.onReceive(this, protocol);
            }

            @Override
            public void onUserEvent(Object evt) {
                Log.i("BroadcastConnection", "onUserEvent  " + evt);
            }

            @Override
            public void onError(Throwable throwable) {
                ListenerDispatcher.onError(this, throwable);
            }

            @Override
            public void onConnectFailed(Throwable throwable, long cost) {
                ListenerDispatcher.onConnectFailed(this, throwable, cost);
            }

            @Override
            public void onActive() {
                ListenerDispatcher.onActive(this);
            }

            @Override
            public void onConnectSuccess(ConnAddress connAddress, long cost) {
                ListenerDispatcher.onConnectSuccess(this, connAddress, cost);
            }

            @Override
            public void onInactive() {
                ListenerDispatcher.onInactive(this);
            }

            @Override
            public void onRelease() {
                ListenerDispatcher.onRelease(this);
            }
        });
        return conn;
    }

    private static UaConnection createUserConnection(UInt32 uid, boolean visitor) {
        final UaConnection conn = UaConnection.create(uid, visitor);
        conn.setConnectStrategy(new DefaultConnectStrategy());
        // User connections share one fixed stats tag and get no backup manager, unlike broadcast
        // connections.
        conn.addListener(new ConnStatsLogger("UserConnection"));
        return conn;
    }
}
