/*
 * Exercises RoomEventHub over a real connection to the backend server. setUp runs the service-info
 * and connection components through their attach, create and consent phases. It then logs user 42
 * in and adds a listener that records each event's JSON. tearDown undoes these steps. The tests
 * cover the user connection's login and logout, listeners added during a dispatch, and the round
 * trip of room commands.
 */
package com.sytenia.yimi.business.room;

import static com.wellara.conn.ConnTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.quavatro.cyvozo.ComponentRunner;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.config.ChannelInfo;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoComponent;
import com.sytenia.yimi.conn.ConnModule;
import com.wellara.conn.ConnTests;
import com.wellara.conn.user.UserConnManager;
import com.wellara.core.tuple.Tuple2;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import rx.functions.Action2;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomEventHubTest {
    // On the ports that the test environment's host file names.
    private static final BackendServer SERVER = new BackendServer();
    /**
     * Written by connection threads and read by the test thread, hence a copy-on-write list.
     */
    private final List<JSONObject> events = new CopyOnWriteArrayList<>();
    private final Action2<String, JSONObject> listener = (name, json) -> events.add(json);
    private ComponentRunner runner;

    /** Components started as the app starts them: service info (environment from the manifest), then the connection. */
    @BeforeClass
    public static void startServer() throws Exception {
        SERVER.start();
    }

    @AfterClass
    public static void stopServer() {
        SERVER.stop();
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.attach(app);
        ChannelInfo.instance = new ChannelInfo("YOUR_APP_ID", "YOUR_APP_KEY", "TG62568");
        // Priority 0 comes before 1, so service info is set up before the connection component
        // starts.
        runner = new ComponentRunner(app, List.of(Tuple2.of(0, new ServiceInfoComponent()), Tuple2.of(1, new ConnModule())));
        runner.attach();
        runner.create();
        // The runner's phases go attach, create, consent. Its login follows UserManager's login,
        // so the components see user 42.
        runner.consent();
        LoginResultModel login = new LoginResultModel();
        login.uid = 42;
        login.session = "s";
        UserManager.getInstance().login(login);
        runner.login();
        RoomEventHub.getInstance().addListener(listener);
    }

    @After
    public void tearDown() {
        // The hub is a shared instance and rooms are entered through static calls, so both are
        // reset after every test.
        RoomEventHub.getInstance().removeListener(listener);
        RoomEventHub.leaveRoom("L1");
        UserManager.getInstance().logout();
        runner.logout();
    }

    @Test
    public void userConnectionLogsInOnLoginAndClosesOnLogout() throws Exception {
        // The user connection's gid is expected to be g followed by the uid: g42 for uid 42.
        waitFor(() -> UserConnManager.current() != null && "g42".equals(UserConnManager.current().getGid()));
        runner.logout();
        assertNull(UserConnManager.current());
    }

    @Test
    public void aListenerAddedDuringADispatchOnAnotherThreadWaitsForIt() throws Exception {
        CountDownLatch dispatching = new CountDownLatch(1);
        // Counts down as soon as the first dispatch reaches it, then holds that dispatch for 300
        // ms so the adder thread acts while it is still running.
        Action2<String, JSONObject> slow = (name, json) -> {
            dispatching.countDown();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        };
        List<JSONObject> late = new CopyOnWriteArrayList<>();
        Action2<String, JSONObject> added = (name, json) -> late.add(json);
        RoomEventHub.getInstance().addListener(slow);
        Thread adder = new Thread(() -> {
            try {
                dispatching.await();
            } catch (InterruptedException e) {
                return;
            }
            RoomEventHub.getInstance().addListener(added);
        });
        adder.start();
        try {
            // Runs on the test thread and returns only after slow's 300 ms sleep.
            RoomEventHub.getInstance().onEvent("c.msg", new JSONObject().put("text", "first"));
            adder.join();
            RoomEventHub.getInstance().onEvent("c.msg", new JSONObject().put("text", "second"));
            // The listener from setUp saw both events, but added saw only the second: a listener
            // added during a dispatch is not called for that dispatch.
            assertEquals(2, events.size());
            assertEquals(1, late.size());
            assertEquals("second", late.get(0).getString("text"));
        } finally {
            RoomEventHub.getInstance().removeListener(slow);
            RoomEventHub.getInstance().removeListener(added);
        }
    }

    @Test
    public void entersRoomSendsAndReceivesItsMessagesThenLeaves() throws Exception {
        // Read first, so that the wait below is met only by a sync that this room entry caused.
        int syncs = SERVER.conn().syncCount();
        RoomEventHub.enterRoom("L1", 0, 42);
        waitFor(() -> SERVER.conn().syncCount() > syncs);

        RoomEventHub.sendCommand("c.jr", Collections.emptyMap());
        waitFor(() -> events.size() == 1);
        // The command comes back as a room event, with its name under b.ev and the room's liveid.
        assertEquals("c.jr", events.get(0).getJSONObject("b").getString("ev"));
        assertEquals("L1", events.get(0).getString("liveid"));

        RoomEventHub.sendCommand("c.msg", Map.of("text", "hi"));
        waitFor(() -> events.size() == 2);
        assertEquals("hi", events.get(1).getString("text"));

        RoomEventHub.leaveRoom("L1");
        RoomEventHub.sendCommand("c.msg", Map.of("text", "after"));
        // A fixed wait, because the check is that nothing arrives: after leaving, a sent command
        // yields no event within 300 ms.
        Thread.sleep(300);
        assertEquals(2, events.size());
    }
}
