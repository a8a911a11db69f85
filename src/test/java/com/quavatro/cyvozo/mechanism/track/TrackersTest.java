/*
 * Drives the tracking pipeline end to end against a local backend and reads the batches that
 * server records as client logs. It initialises tracking as a release build and sends events
 * through FlutterIKTracker. Events without a true isRealTime flag are held back, and a real-time
 * event sends them in one upload together with the heartbeat; the test parses that upload and
 * checks it field by field. It then checks the event raised after ShuzilmManager init and the app
 * heartbeat. Finally it checks that a real-time batch sent while the server is down is resent with
 * the next one.
 */
package com.quavatro.cyvozo.mechanism.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.mechanism.config.ChannelInfo;
import com.quavatro.cyvozo.mechanism.shuzilm.ShuzilmManager;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;
import com.quavatro.inke.base.track.TrackInitializer;
import com.sytenia.yimi.FlutterIKTracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import server.BackendServer;

/**
 * Runs as a release build: ChannelManager keeps the build flags it reads first, so this class has
 * a sandbox of its own (instrumentedPackages) where IS_TEST_SERVER is false from the start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.quavatro.cyvozo.mechanism.track")
public class TrackersTest {
    /**
     * Each test gets a new server, and the After method stops it even when an assertion fails.
     */
    private final BackendServer server = new BackendServer();

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds an event from an eid and alternating key and value arguments, so event("e1", "k",
     * "v") gives {eid=e1, k=v}. An odd number of extras throws ArrayIndexOutOfBoundsException, and
     * a non-String key throws ClassCastException.
     */
    private static Map<String, Object> event(String eid, Object... extra) {
        Map<String, Object> map = new HashMap<>();
        map.put("eid", eid);
        for (int i = 0; i < extra.length; i += 2) {
            map.put((String) extra[i], extra[i + 1]);
        }
        return map;
    }

    /**
     * Polls the server's client logs every 50 ms, up to 100 times or about 5 seconds, and returns
     * the first log that contains part. Otherwise it fails and lists every log seen.
     */
    private String waitForUpload(String part) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (String log : server.clientLogs()) {
                if (log.contains(part)) {
                    return log;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(part + " not in " + server.clientLogs());
    }

    @Test
    public void batchesEventsIntoOneGzipUploadStartsHeartbeatAndAutoTrackAndResendsAFailedBatch() throws Exception {
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // Sets IS_TEST_SERVER to false in the package metadata before anything reads it, as the
        // class comment requires.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("IS_TEST_SERVER", false);
        AppContext.attach(app);
        ChannelInfo.instance = new ChannelInfo("app", "key", "channel"); // as the startup's config step does
        ServiceInfoManager.getInstance().setEnvironment(ServiceInfoManager.Environment.TestEnv, false);

        TrackInitializer.init(app);
        // Runs the main-looper tasks that init posted.
        shadowOf(Looper.getMainLooper()).idle();
        new FlutterIKTracker().sendTrack(event("e1", "k", "v", "etype", "basic"));
        Thread.sleep(1000); // the heartbeat's first tick, 100 ms after it starts
        // Runs whatever the heartbeat's first tick posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        new FlutterIKTracker().sendTrack(event("e2", "isRealTime", false));
        Thread.sleep(500);
        // e2 is not real-time, so half a second later it must still be absent from every upload.
        assertFalse(server.clientLogs().toString(), server.clientLogs().toString().contains("\"e2\""));
        // The real-time e3 triggers the upload that carries the held e1, e2 and heartbeat, which
        // is why the batch is found by waiting for e3.
        new FlutterIKTracker().sendTrack(event("e3", "isRealTime", true));

        JsonArray batch = JsonParser.parseString(waitForUpload("\"e3\"")).getAsJsonArray();
        Map<String, JsonObject> byEvent = new HashMap<>();
        for (int i = 0; i < batch.size(); i++) {
            JsonObject data = batch.get(i).getAsJsonObject();
            byEvent.put(data.get("eventId").getAsString(), data);
            // Every entry must carry a 32-character session and the when, mod, userId and chk
            // fields.
            assertEquals(data.toString(), 32, data.get("session").getAsString().length());
            assertTrue(data.toString(), data.has("when") && data.has("mod") && data.has("userId") && data.has("chk"));
        }
        // The four ids are e1, e2, e3 and basic_heartbeat.
        assertEquals(batch.toString(), 4, byEvent.size());
        assertEquals("basic", byEvent.get("e1").get("type").getAsString());
        // Keys other than eid and etype end up in info, and etype becomes type. e2 has no etype
        // and is expected to get the type action.
        assertEquals("{\"k\":\"v\"}", byEvent.get("e1").get("info").toString());
        assertTrue(batch.toString(), byEvent.get("basic_heartbeat").getAsJsonObject("info").has("action"));
        assertEquals("action", byEvent.get("e2").get("type").getAsString());

        ShuzilmManager.getInstance().init(app);
        // The smid query event is expected as the first entry of its batch.
        JsonObject smid = JsonParser.parseString(waitForUpload("basic_smid_query")).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("basic", smid.get("type").getAsString());
        assertTrue(smid.toString(), smid.getAsJsonObject("info").has("end_timestamp"));
        waitForUpload("app_heartbeat");

        // With the server stopped, the upload of lost cannot succeed. The batch must be kept, so
        // the first upload after the restart has to hold both lost and kept.
        server.stop();
        new FlutterIKTracker().sendTrack(event("lost", "isRealTime", true));
        Thread.sleep(1000);
        server.start();
        new FlutterIKTracker().sendTrack(event("kept", "isRealTime", true));
        assertTrue(waitForUpload("\"kept\"").contains("\"lost\""));
    }
}
