package com.sytenia.yimi.plugins;

import static com.sytenia.yimi.plugins.Dart.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.base.utils.prefs.SharedPrefs;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;
import com.wellara.conn.ConnectionRouter;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.loader.FlutterLoader;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import server.BackendServer;

/** Each plugin attached as FlutterActivity attaches it, and called on its channel as Dart calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelPluginsTest {
    private Activity activity;
    private ShimPluginRegistry registry;
    private Dart dart;

    @Before
    public void setUp() {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlutterEngine engine = new FlutterEngine(activity, FlutterLoader.getInstance(), new FlutterJNI(), null, false);
        registry = new ShimPluginRegistry(engine);
        dart = new Dart(engine);
    }

    @Test
    public void locationAnswersTheLastFixWithItsPlaceNamesOrNothing() throws Exception {
        new LocationPlugin(registry, "yimi.location.flutter.bridge").attach();
        assertEquals("success:{}", dart.call("yimi.location.flutter.bridge", "getLocation", null));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager system = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(system).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        shadowOf(system).simulateLocation(fix);
        String reply = dart.call("yimi.location.flutter.bridge", "getLocation", null);
        assertTrue(reply, reply.contains("latitude=31.2") && reply.contains("longitude=121.5"));
    }

    @Test
    public void aShakeAfterRegisterShakeUploadsTheLogDirToTheServer() throws Exception {
        BackendServer server = new BackendServer(0);
        server.start();
        try {
            SharedPrefs.ofString("service-info-cache-test-env-s", "").set(new JSONObject()
                    .put("servers", new org.json.JSONArray().put(new JSONObject().put("key", "IMAGE_UPLOAD").put("url", server.baseUrl() + "/upload")))
                    .toString());
            ServiceInfoManager.getInstance().setEnvironment(ServiceInfoManager.Environment.PublicEnv, false);
            ServiceInfoManager.getInstance().setEnvironment(ServiceInfoManager.Environment.TestEnv, false);
            File log = new File(AppLogger.getInstance().logDir, "app.log");
            log.getParentFile().mkdirs();
            Files.write(log.toPath(), "a log line".getBytes());
            SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
            new LogUploadPlugin(registry, "yimi.log.flutter.bridge").attach();

            assertEquals("success:", dart.call("yimi.log.flutter.bridge", "registerShake", null));
            SystemClock.sleep(20_000);
            shake(sensors, 30f);
            for (int i = 0; i < 300 && server.requests().isEmpty(); i++) {
                Thread.sleep(10);
            }
            assertEquals("/upload", server.requests().get(0).get("path"));
            try (InputStream in = new URL(server.baseUrl() + "/files/f1").openStream();
                 ZipInputStream zip = new ZipInputStream(in)) {
                assertEquals("log/app.log", zip.getNextEntry().getName());
                assertTrue(new String(zip.readAllBytes()).startsWith("a log line"));
            }

            assertEquals("success:", dart.call("yimi.log.flutter.bridge", "unregisterShake", null));
            SystemClock.sleep(20_000);
            shake(sensors, 30f);
            Thread.sleep(200);
            assertEquals(2, server.requests().size());
        } finally {
            server.stop();
        }
    }

    private static void shake(SensorManager sensors, float x) {
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                new float[] {x, 0, SensorManager.GRAVITY_EARTH}).setTimestamp(1).build());
    }

    @Test
    public void identifyRealAnswersTheFaceServiceRefusalAlsoWithoutArguments() throws Exception {
        new IdentifyRealPlugin(registry, "yimi.identify.flutter.bridge").attach();
        for (Object arguments : new Object[] {args("name", "Li", "cardId", "110101"), null}) {
            String reply = dart.call("yimi.identify.flutter.bridge", "identifyReal", arguments);
            assertTrue(reply, reply.contains("dm_error=-1") && reply.contains("error_msg=face verification service unavailable"));
        }
    }

    @Test
    public void connectionMessagesWithoutALiveIdReachDart() throws Exception {
        BaseFlutterPlugin plugin = new ConnectionMessagePlugin(registry, "yimi.message.flutter.bridge").attach();
        assertEquals("success:", dart.call("yimi.message.flutter.bridge", "test", null));

        ConnectionRouter.getInstance().notifyMessage(new JSONObject("{\"liveid\":\"L1\",\"a\":1}"));
        ConnectionRouter.getInstance().notifyMessage(new JSONObject("{\"a\":2}"));
        assertEquals("[yimi.message.flutter.bridge receivedMessage {\"a\":2}]", dart.sent().toString());
        plugin.release();
        ConnectionRouter.getInstance().notifyMessage(new JSONObject("{\"a\":3}"));
        assertEquals("[]", dart.sent().toString());
    }
}
