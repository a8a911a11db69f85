/*
 * Integration tests for the long connection against a local backend started fresh for each test.
 * The user connection logs in, heartbeats, joins a room, gets echoed and pushed messages through
 * ConnectionRouter and reconnects after a drop. A backup manager polls HTTP for room messages,
 * failed connects retry with growing delays until maxRetry, and the frame codec and encrypt
 * handler are checked alone. setUp points the config's address, sign and key providers at the
 * backend before ConnectionManager.init; tearDown clears connections and observers and stops the
 * backend.
 */
package com.wellara.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.wellara.conn.ConnTests.waitFor;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.AppContext;
import com.sytenia.yimi.conn.init.RsaKeyStore;
import com.wellara.conn.client.ConnContext;
import com.wellara.conn.core.ConnectionListener;
import com.wellara.conn.core.InkeConnection;
import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.address.ConnAddress;
import com.wellara.conn.core.codec.MessageEncryptHandler;
import com.wellara.conn.core.codec.ProtocolDecoder;
import com.wellara.conn.core.codec.ProtocolEncoder;
import com.wellara.conn.core.constant.Marks;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.extend.sa.backup.SaBackupConfig;
import com.wellara.conn.extend.sa.backup.SaBackupManager;
import com.wellara.conn.room.RoomConnector;
import com.wellara.conn.ua.UaConnection;
import com.wellara.conn.user.UserConnManager;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelFuture;
import io.netty.channel.embedded.EmbeddedChannel;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.BackendServer;
import server.ConnServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectionTest {
    private static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();
    private static final UInt32 UID = UInt32.of(42);
    /**
     * Port 0 lets the backend pick free ports, so the connection port can only be read after
     * start().
     */
    private final BackendServer backend = new BackendServer(0);
    private ConnServer server;
    /**
     * Filled by the router's observer, which can run on connection threads, so a copy-on-write
     * list lets the test thread read while it waits.
     */
    private final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private ConnectionConfig config;
    private int port;

    @Before
    public void setUp() throws Exception {
        backend.start();
        server = backend.conn();
        port = backend.connPort();
        config = new ConnectionConfig(UInt32.of(10003), UInt16.of(1));
        config.uaCache = () -> new ConnAddress(HOST, port);
        // Slot 0 reaches the backend; any other slot gets a just-freed port with no listener, so
        // connecting there fails.
        config.saCacheByIndex = slot -> new ConnAddress(HOST, slot == 0 ? port : freePort());
        // The sign is derived from the uid alone, e.g. uid 42 signs as sign-42.
        config.signProvider = auth -> "sign-" + auth.uid;
        config.rawInfo = JSONObject::new;
        config.heartbeatTimeout = 200;
        AppContext.attach(RuntimeEnvironment.getApplication());
        config.rsaManager = new RsaKeyStore();
        ConnectionManager.getInstance().init(RuntimeEnvironment.getApplication(), config);
        // Every JSON object the router publishes is appended to received. tearDown deletes all
        // observers so none carries into the next test.
        ConnectionRouter.getInstance().addObserver((o, arg) -> received.add((JSONObject) arg));
    }

    @After
    public void tearDown() {
        // UserConnManager and RoomConnector hold their connections statically, so they must be
        // cleared here or they would outlive the test.
        RoomConnector.leave();
        UserConnManager.disconnect();
        ConnectionRouter.getInstance().deleteObservers();
        backend.stop();
    }

    @Test
    public void logsInBeatsJoinsRoomGetsPushAndReconnects() throws Exception {
        UserConnManager.connect(UID, true);
        UaConnection ua = UserConnManager.current();
        // Login counts as done once the connection's gid reads g42 for uid 42.
        waitFor(() -> "g42".equals(ua.getGid()));
        assertEquals(2, config.rsaManager.getRsaKey().publicId);
        waitFor(() -> server.heartbeatCount() > 0);

        RoomConnector.join(UID, "L1", 0);
        waitFor(() -> server.syncCount() > 0);
        // The JSON sent with command 4 comes back through the server and the router, so the first
        // received entry is that same object.
        ua.sendObject(UInt16.of(4), new JSONObject("{\"b\":{\"ev\":\"c.msg\"},\"liveid\":\"L1\"}"), quiet());
        waitFor(() -> received.size() == 1);
        assertEquals("c.msg", received.get(0).getJSONObject("b").getString("ev"));

        // push must report delivery to uid 42, and the notice then becomes the second received
        // entry.
        assertTrue(server.push(42, new JSONObject("{\"type\":\"notice\"}")));
        waitFor(() -> received.size() == 2);
        assertEquals("notice", received.get(1).getString("type"));

        // Keeping the old channel lets the wait below tell a new one from it. A reconnect must
        // replace the channel, log in again as g42 and sync the room a second time.
        Object channel = ua.getChannel();
        server.dropConnections();
        waitFor(() -> ua.getChannel() != channel && "g42".equals(ua.getGid()));
        waitFor(() -> server.syncCount() > 1);
    }

    @Test
    public void backupPollsHttpWhileBroadcastSocketIsDown() throws Exception {
        // Every slot maps to the same backup URL on the backend.
        SaBackupConfig.install(new SaBackupConfig(slot -> backend.baseUrl() + "/conn/backup"));
        // Each context built through saFactory gets a SaBackupManager as a listener, which the
        // backup path relies on.
        config.saFactory = uid -> {
            ConnContext ctx = new ConnContext(uid);
            ctx.addListener(new SaBackupManager(ctx));
            return ctx;
        };
        UserConnManager.connect(UID, false);
        waitFor(() -> "g42".equals(UserConnManager.current().getGid()));
        // Joined with 1 rather than 0, so the message below is expected to arrive through backup
        // polling.
        RoomConnector.join(UID, "L2", 1);
        UserConnManager.current().sendObject(UInt16.of(4), new JSONObject("{\"b\":{\"ev\":\"c.gift\"},\"liveid\":\"L2\"}"), quiet());
        waitFor(() -> received.size() == 1);
        assertEquals("L2", received.get(0).getString("liveid"));
    }

    @Test
    public void failedConnectsBackOffThenGiveUp() throws Exception {
        // maxRetry 2 means one first attempt plus two retries, i.e. three onConnectStart calls,
        // and every attempt goes to a port with no listener.
        config.maxRetry = 2;
        config.uaCache = () -> new ConnAddress(HOST, freePort());
        AtomicInteger starts = new AtomicInteger();
        UaConnection ua = UaConnection.create(UID, false);
        ua.addListener(new ConnectionListener() {
            @Override
            public void onConnectStart() {
                starts.incrementAndGet();
            }
        });
        long begin = System.currentTimeMillis();
        ua.connect("test");
        waitFor(() -> starts.get() == 3);
        // The two waits between attempts must add up to at least 1000 ms, 400 then 600, so the
        // delay grows with each retry.
        assertTrue(System.currentTimeMillis() - begin >= 400 + 600);
        // After 1.5 s more the count must still be 3, so no attempt follows the last retry.
        Thread.sleep(1500);
        assertEquals(3, starts.get());
        ua.shutdown();
    }

    @Test
    public void codecRoundTripsAFlaggedFrameAndWaitsForTheRest() throws Exception {
        InkeProtocol out = new InkeProtocol();
        out.mark = Marks.FLAGGED;
        out.cmd = UInt16.of(7);
        // Edge values: 65535 and 0xFFFFFFFF are the largest unsigned 16-bit and 32-bit numbers and
        // must survive the round trip without turning negative.
        out.seq = UInt16.of(65535);
        out.uid = UInt32.of(0xFFFFFFFFL);
        out.session = UInt32.of(10003);
        out.text = "{\"uid\":1}";
        out.headerInJson = "{\"h\":1}";
        ByteBuf buf = new ProtocolEncoder().encodeProtocol(out);
        // All bytes but the last. Decoding must give null rather than a partial frame, and working
        // on a copy leaves the full frame unread for the next decode.
        ByteBuf head = buf.copy(0, buf.readableBytes() - 1);
        assertNull(new ProtocolDecoder().decodeProtocol(null, head));

        InkeProtocol in = new ProtocolDecoder().decodeProtocol(null, buf);
        assertEquals(out.cmd, in.cmd);
        assertEquals(out.seq, in.seq);
        assertEquals(0xFFFFFFFFL, in.uid.toUnsignedLong());
        assertEquals(out.session, in.session);
        assertEquals("{\"uid\":1}", new String(in.body, InkeProtocol.DEFAULT_CHARSET));
        assertEquals("{\"h\":1}", in.headerInJson);
        // Decoding consumed the whole frame, leaving nothing unread.
        assertEquals(0, buf.readableBytes());
    }

    @Test
    public void aMessageThatFailsToEncryptIsNotSent() {
        // The encryptor always throws, so the write future must fail and nothing may reach the
        // outbound queue.
        EmbeddedChannel channel = new EmbeddedChannel(new MessageEncryptHandler(UaConnection.create(UID, false), body -> {
            throw new IllegalStateException("no key");
        }));
        InkeProtocol out = new InkeProtocol();
        out.cmd = UInt16.of(4);
        out.text = "{\"uid\":1}";
        ChannelFuture sent = channel.writeOneOutbound(out);
        channel.flushOutbound();
        assertFalse(sent.isSuccess());
        assertNull(channel.readOutbound());
    }

    /**
     * Ignores both outcomes; the tests judge delivery by what reaches received.
     */
    private static InkeConnection.Callback quiet() {
        return new InkeConnection.Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int code, Throwable cause) {
            }
        };
    }

    /**
     * Binds port 0 on loopback to get a free port and closes it again, so the returned port has no
     * listener unless something else binds it meanwhile.
     */
    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
