package com.sytenia.yimi.business.room;

import static org.junit.Assert.assertEquals;
import static com.wellara.conn.ConnTests.waitFor;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.sytenia.yimi.conn.init.RsaKeyStore;
import com.wellara.conn.ConnectionConfig;
import com.wellara.conn.ConnTests;
import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.address.ConnAddress;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.room.RoomConnector;
import com.wellara.conn.user.UserConnManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;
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

import rx.functions.Action2;
import server.ConnServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomEventHubTest {
    private final ConnServer server = new ConnServer();
    private final List<JSONObject> events = new CopyOnWriteArrayList<>();
    private final Action2<String, JSONObject> listener = (name, json) -> events.add(json);

    @Before
    public void setUp() throws Exception {
        int port = server.start(0);
        AppContext.attach(RuntimeEnvironment.getApplication());
        ConnectionConfig config = new ConnectionConfig(UInt32.of(10003), UInt16.of(1));
        config.uaCache = () -> new ConnAddress("127.0.0.1", port);
        config.saCacheByIndex = slot -> new ConnAddress("127.0.0.1", port);
        config.signProvider = auth -> "sign";
        config.rawInfo = JSONObject::new;
        config.rsaManager = new RsaKeyStore();
        ConnectionManager.getInstance().init(RuntimeEnvironment.getApplication(), config);
        LoginResultModel login = new LoginResultModel();
        login.uid = 42;
        login.session = "s";
        UserManager.getInstance().login(login);
        RoomEventHub.getInstance().addListener(listener);
    }

    @After
    public void tearDown() {
        RoomEventHub.getInstance().removeListener(listener);
        RoomEventHub.leaveRoom("L1");
        UserConnManager.disconnect();
        UserManager.getInstance().logout();
        server.stop();
    }

    @Test
    public void entersRoomSendsAndReceivesItsMessagesThenLeaves() throws Exception {
        RoomEventHub.enterRoom("L1", 0, 42);
        AtomicInteger synced = ConnTests.countSyncs(RoomConnector.getContext());
        waitFor(() -> synced.get() > 0);

        RoomEventHub.sendCommand("c.jr", Collections.emptyMap());
        waitFor(() -> events.size() == 1);
        assertEquals("c.jr", events.get(0).getJSONObject("b").getString("ev"));
        assertEquals("L1", events.get(0).getString("liveid"));

        RoomEventHub.sendCommand("c.msg", Map.of("text", "hi"));
        waitFor(() -> events.size() == 2);
        assertEquals("hi", events.get(1).getString("text"));

        RoomEventHub.leaveRoom("L1");
        RoomEventHub.sendCommand("c.msg", Map.of("text", "after"));
        Thread.sleep(300);
        assertEquals(2, events.size());
    }
}
