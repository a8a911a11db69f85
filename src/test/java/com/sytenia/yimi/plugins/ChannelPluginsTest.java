/*
 * Attaches each Flutter channel plugin to a registry on a test engine, then plays Dart's side
 * through the Dart helper: it sends method calls on the plugin's channel name and reads both the
 * string-encoded replies and the calls the plugin sends back. Platform state the plugins read is
 * arranged before the call: permissions, location fixes, sensors, media metadata and codecs
 * through Robolectric shadows, and HTTP or connection traffic through local servers. Each test
 * attaches its plugin fresh on the engine built in setUp. Tests that start a server stop it in
 * finally, so it is stopped even when an assertion fails.
 */
package com.sytenia.yimi.plugins;

import static com.sytenia.yimi.plugins.Dart.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.quavatro.cyvozo.mechanism.http.CommonParamsManager;
import com.sytenia.yimi.web.InKeH5Activity;
import com.sytenia.yimi.web.model.CloseWebViewEvent;
import com.sytenia.yimi.web.model.InKeH5ActivityParams;
import com.sytenia.yimi.web.model.JsMessageEvent;
import com.tencent.tauth.Tencent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import android.view.WindowManager;

import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.sytenia.yimi.conn.init.RsaKeyStore;
import com.wellara.conn.ConnTests;
import com.wellara.conn.ConnectionConfig;
import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.address.ConnAddress;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.user.UserConnManager;


import server.ConnServer;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.base.utils.prefs.SharedPrefs;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.config.ChannelInfo;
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
    /**
     * Built with setup(), so it is resumed. Activity starts and permission requests made by the
     * plugins are recorded on this activity's shadow, where the tests read them back.
     */
    private Activity activity;
    /**
     * Every plugin is built on this registry, and so on the same engine that dart talks to; a
     * plugin on another engine would never see these calls.
     */
    private ShimPluginRegistry registry;
    private Dart dart;

    @Before
    public void setUp() {
        // AppContext gets the Robolectric application before any plugin or manager is created,
        // since they reach the Context through it.
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        AppContext.attach(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The last argument turns off automatic plugin registration, so only the plugins a test
        // attaches answer on its channels.
        FlutterEngine engine = new FlutterEngine(activity, FlutterLoader.getInstance(), new FlutterJNI(), null, false);
        registry = new ShimPluginRegistry(engine);
        dart = new Dart(engine);
    }

    @Test
    public void locationAnswersTheLastFixWithItsPlaceNamesOrNothing() throws Exception {
        new LocationPlugin(registry, "yimi.location.flutter.bridge").attach();
        // Before permission is granted and a fix exists, the answer is an empty map rather than an
        // error.
        assertEquals("success:{}", dart.call("yimi.location.flutter.bridge", "getLocation", null));

        // Granting fine location, enabling GPS and simulating a fix makes a last location of 31.2,
        // 121.5 available to the plugin.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager system = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(system).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        shadowOf(system).simulateLocation(fix);
        BackendServer server = new BackendServer(0);
        server.start();
        try {
            ChannelInfo.instance = new ChannelInfo("lic", "ad", "chan"); // as the startup's config step does
            // GPS_LOCATE_UPDATE and USER_UPDATE_INFO are the service keys the two uploads are
            // looked up under; each now resolves to a path on this server.
            useServer(server, "GPS_LOCATE_UPDATE", "/user/gps", "USER_UPDATE_INFO", "/user/update");
            String reply = dart.call("yimi.location.flutter.bridge", "getLocation", null);
            // The reply map prints as key=value pairs, so the coordinates are checked by substring
            // and key order does not matter.
            assertTrue(reply, reply.contains("latitude=31.2") && reply.contains("longitude=121.5"));
            // The first fix goes to the server, and its city as the user's location.
            for (int i = 0; i < 300 && server.requests().size() < 2; i++) {
                Thread.sleep(10);
            }
            // The uploads are not finished when the reply arrives, so the loop above polls for up
            // to 3 s (300 × 10 ms) until two requests are in. Only the paths are compared, with
            // contains, so their order does not matter.
            List<String> paths = new ArrayList<>();
            for (Map<String, String> request : server.requests()) {
                paths.add(request.get("path"));
            }
            assertTrue(paths.toString(), paths.contains("/user/gps") && paths.contains("/user/update"));
        } finally {
            server.stop();
        }
    }

    /** Stores test-environment service info that names the server for each key and path given. */
    private static void useServer(BackendServer server, String... keysAndPaths) throws Exception {
        // Arguments come as key, path pairs; an odd count makes keysAndPaths[i + 1] run past the
        // end. For (server, "IMAGE_UPLOAD", "/upload") the stored JSON is
        // {"servers":[{"key":"IMAGE_UPLOAD","url":baseUrl + "/upload"}]}.
        org.json.JSONArray servers = new org.json.JSONArray();
        for (int i = 0; i < keysAndPaths.length; i += 2) {
            servers.put(new JSONObject().put("key", keysAndPaths[i]).put("url", server.baseUrl() + keysAndPaths[i + 1]));
        }
        // Leaving an environment clears its stored service info: the test one is stored after.
        ServiceInfoManager.getInstance().setEnvironment(ServiceInfoManager.Environment.PublicEnv, false);
        SharedPrefs.ofString("service-info-cache-test-env-s", "").set(new JSONObject().put("servers", servers).toString());
        ServiceInfoManager.getInstance().setEnvironment(ServiceInfoManager.Environment.TestEnv, false);
    }

    @Test
    public void aShakeAfterRegisterShakeUploadsTheLogDirToTheServer() throws Exception {
        BackendServer server = new BackendServer(0);
        server.start();
        try {
            useServer(server, "IMAGE_UPLOAD", "/upload");
            // The plugin zips the logger's log directory, so a known line written here can be
            // found again in the uploaded archive.
            File log = new File(AppLogger.getInstance().logDir, "app.log");
            log.getParentFile().mkdirs();
            Files.write(log.toPath(), "a log line".getBytes());
            SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            // The accelerometer added to the shadow is the sensor that registerShake listens on
            // and that shake() sends its reading through.
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
            new LogUploadPlugin(registry, "yimi.log.flutter.bridge").attach();

            assertEquals("success:", dart.call("yimi.log.flutter.bridge", "registerShake", null));
            // Under Robolectric, SystemClock.sleep moves the simulated clock forward 20 s rather
            // than blocking the thread.
            SystemClock.sleep(20_000);
            shake(sensors, 30f);
            for (int i = 0; i < 300 && server.requests().isEmpty(); i++) {
                Thread.sleep(10);
            }
            // The first request is the zip upload. The stored file is then fetched back from the
            // same server as /files/f1 to read its entry.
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
            // After unregisterShake the same shake must not upload again. The count stays 2: the
            // upload plus this test's own GET of /files/f1.
            assertEquals(2, server.requests().size());
        } finally {
            server.stop();
        }
    }

    /**
     * Sends one accelerometer reading of (x, 0, g) to every registered listener. With x = 30 the
     * magnitude is sqrt(30² + 9.81²) ≈ 31.6 m/s², well above resting gravity.
     */
    private static void shake(SensorManager sensors, float x) {
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                new float[] {x, 0, SensorManager.GRAVITY_EARTH}).setTimestamp(1).build());
    }

    @Test
    public void identifyRealAnswersTheFaceServiceRefusalAlsoWithoutArguments() throws Exception {
        new IdentifyRealPlugin(registry, "yimi.identify.flutter.bridge").attach();
        // The same refusal is expected both with name and card arguments and with null arguments,
        // so missing input does not turn into a channel error.
        for (Object arguments : new Object[] {args("name", "Li", "cardId", "110101"), null}) {
            String reply = dart.call("yimi.identify.flutter.bridge", "identifyReal", arguments);
            assertTrue(reply, reply.contains("dm_error=-1") && reply.contains("error_msg=face verification service unavailable"));
        }
    }

    @Test
    public void connectionMessagesWithoutALiveIdReachDart() throws Exception {
        // attach() returns the plugin itself, kept here so it can be released later.
        BaseFlutterPlugin plugin = new ConnectionMessagePlugin(registry, "yimi.message.flutter.bridge").attach();
        assertEquals("success:", dart.call("yimi.message.flutter.bridge", "test", null));

        // Only the message without a liveid is forwarded. The L1 message is dropped, so exactly
        // one receivedMessage call carrying the raw JSON arrives.
        ConnectionRouter.getInstance().notifyMessage(new JSONObject("{\"liveid\":\"L1\",\"a\":1}"));
        ConnectionRouter.getInstance().notifyMessage(new JSONObject("{\"a\":2}"));
        assertEquals("[yimi.message.flutter.bridge receivedMessage {\"a\":2}]", dart.sent().toString());
        plugin.release();
        // After release, router messages no longer reach Dart. sent() takes and clears the queue,
        // so the earlier {"a":2} is not seen again.
        ConnectionRouter.getInstance().notifyMessage(new JSONObject("{\"a\":3}"));
        assertEquals("[]", dart.sent().toString());
    }

    @Test
    public void loginKeepsTheSessionAndSignsInThroughQqOrReportsWechatMissing() throws Exception {
        BaseFlutterPlugin plugin = new LoginPlugin(registry, "yimi.login.flutter.bridge").attach();
        String channel = "yimi.login.flutter.bridge";
        // updateSession with uid and session stores the uid in the common request parameters, read
        // back as 7 below.
        assertEquals("success:", dart.call(channel, "updateSession", args("uid", 7, "session", "s7")));
        assertEquals(7, CommonParamsManager.getInstance().getUid());
        // Without uid the answer is error code "error"; with no arguments at all the code is the
        // method name, updateSession.
        assertEquals("error:error", dart.call(channel, "updateSession", args("session", "s8")));
        assertEquals("error:updateSession", dart.call(channel, "updateSession", null));
        // logout resets the common uid to 0.
        assertEquals("success:", dart.call(channel, "logout", null));
        assertEquals(0, CommonParamsManager.getInstance().getUid());
        assertEquals("success:", dart.call(channel, "login", null));
        // WeChat is not installed under Robolectric, so its login answers with an error.
        assertEquals("error:error", dart.call(channel, "loginByWechat", null));

        // This uses send, not call. The QQ reply only comes once the login activity's result is
        // handed back, so waiting here would time out with null.
        String[] reply = dart.send(channel, "loginByQQ", null);
        assertEquals(11101, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // Handing the plugin a result with the same request code and a response JSON completes the
        // pending reply. access_token and openid from the JSON come back as token and openId.
        plugin.onActivityResult(11101, Activity.RESULT_OK, new Intent().putExtra(Tencent.KEY_RESPONSE,
                "{\"access_token\":\"t1\",\"expires_in\":\"60\",\"openid\":\"o1\"}"));
        String answer = Dart.await(reply);
        assertTrue(answer, answer.contains("token=t1") && answer.contains("openId=o1"));
    }

    @Test
    public void permissionChecksAnswerOnceTheUserHasChosen() throws Exception {
        BaseFlutterPlugin plugin = new PermissionPlugin(registry, "yimi.permission.flutter.bridge").attach();
        String channel = "yimi.permission.flutter.bridge";
        // Location permission has not been granted, so the check answers opened=false.
        assertEquals("success:{opened=false}", dart.call(channel, "checkLocationPermission", null));

        // checkLivePermission has to ask for permissions, so its reply waits for the permission
        // result.
        String[] reply = dart.send(channel, "checkLivePermission", null);
        // The test grants exactly the list the plugin asked for, whatever it contains.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // new int[n] is all zeros, and zero is PERMISSION_GRANTED, so every asked permission is
        // reported granted under request code 100.
        plugin.onRequestPermissionsResult(100, asked, new int[asked.length]);
        assertEquals("success:{opened=true}", Dart.await(reply));
        // Once granted, a second check answers true without waiting for a result.
        assertEquals("success:{opened=true}", dart.call(channel, "checkLivePermission", null));
    }

    @Test
    public void sharesReportTheMissingAppsAndAnUnknownType() throws Exception {
        new SharePlugin(registry, "yimi.share.flutter.bridge").attach();
        String channel = "yimi.share.flutter.bridge";
        // One mutable map is reused across calls and only type changes: 1 goes with shareByWX, 3
        // with shareByQQ, and 5 is not a known type.
        Map<String, Object> share = args("title", "t", "content", "c", "iconUrl", "http://127.0.0.1:1/i.png", "linkUrl", "http://l", "type", 1);
        // With neither app installed, the answer is a success carrying errcode 1 and a message,
        // not a channel error.
        assertEquals("success:{errcode=1, msg=用户未安装微信}", dart.call(channel, "shareByWX", share));
        share.put("type", 3);
        assertEquals("success:{errcode=1, msg=QQ is not installed}", dart.call(channel, "shareByQQ", share));
        share.put("type", 5);
        assertEquals("success:{errcode=1, msg=unknown share type 5}", dart.call(channel, "shareByQQ", share));
        // A missing type is a channel error rather than an errcode answer.
        share.remove("type");
        assertEquals("error:error", dart.call(channel, "shareByQQ", share));
        // Null arguments to shareByWX still answer success with errcode 1, under a message of
        // their own.
        assertEquals("success:{errcode=1, msg=参数为空}", dart.call(channel, "shareByWX", null));
    }

    /** Hears what a web page would hear on the bus. */
    public static class CloseCatcher {
        /**
         * Collects every close event posted while the catcher is registered.
         */
        final List<CloseWebViewEvent> closed = new ArrayList<>();

        public void onEvent(CloseWebViewEvent event) {
            closed.add(event);
        }
    }

    @Test
    public void urlLauncherOpensPagesAndPassesPageMessagesToDart() throws Exception {
        BaseFlutterPlugin plugin = new UrlLauncherPlugin(registry, "plugins.flutter.io/url_launcher").attach();
        String channel = "plugins.flutter.io/url_launcher";
        // Only web URLs can be launched: an https URL answers true, a tel: URL answers false.
        assertEquals("success:true", dart.call(channel, "canLaunch", args("url", "https://a.example/")));
        assertEquals("success:false", dart.call(channel, "canLaunch", args("url", "tel:1")));
        // launch opens the app's web page activity and passes the URL inside the serializable
        // WEBKIT_PARAMS extra.
        assertEquals("success:true", dart.call(channel, "launch", args("url", "https://a.example/")));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InKeH5Activity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://a.example/", ((InKeH5ActivityParams) started.getSerializableExtra("WEBKIT_PARAMS")).url);

        CloseCatcher catcher = new CloseCatcher();
        // The catcher is registered only around closeWebView, so exactly one close event is
        // expected.
        EventBus.getDefault().register(catcher);
        assertEquals("success:", dart.call(channel, "closeWebView", null));
        EventBus.getDefault().unregister(catcher);
        assertEquals(1, catcher.closed.size());

        // A page message on the bus becomes a call to Dart on this channel. The event's name,
        // pageReady, is the method and its JSON is the argument.
        EventBus.getDefault().post(new JsMessageEvent("pageReady", "{\"a\":1}"));
        assertEquals("[plugins.flutter.io/url_launcher pageReady {\"a\":1}]", dart.sent().toString());
        plugin.release();
    }

    @Test
    public void videoInfoReadsMetadataSavesACoverAndConvertsAVideo() throws Exception {
        new VideoInfoPlugin(registry, "yimi.video.flutter.bridge").attach();
        String channel = "yimi.video.flutter.bridge";
        // The file only has to exist. Metadata, frames, tracks and codecs all come from shadows
        // keyed by its path.
        File video = File.createTempFile("clip", ".mp4");
        Files.write(video.toPath(), new byte[] {1, 2, 3});
        String path = video.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        // A 4×4 frame at time 0 is what getVideoAlbum can save as the cover.
        ShadowMediaMetadataRetriever.addFrame(path, 0, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

        String info = dart.call(channel, "getVideoInfo", args("path", path));
        assertTrue(info, info.contains("duration=5000") && info.contains("angle=90") && info.contains("width=720") && info.contains("height=1280"));
        // Both without a path and when the retriever throws for a path, the info falls back to
        // duration=-1 rather than an error.
        assertEquals("success:{duration=-1}", dart.call(channel, "getVideoInfo", null));
        // Makes setting this path as the retriever's data source throw IllegalArgumentException.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/no/video.mp4"), new IllegalArgumentException());
        assertEquals("success:{duration=-1}", dart.call(channel, "getVideoInfo", args("path", "/no/video.mp4")));
        String album = dart.call(channel, "getVideoAlbum", args("path", path));
        // The cover is written as a .jpg file and its path is returned; for the failing path
        // albumPath is empty.
        assertTrue(album, album.matches("success:\\{albumPath=.+\\.jpg}"));
        assertEquals("success:{albumPath=}", dart.call(channel, "getVideoAlbum", args("path", "/no/video.mp4")));

        // A 4x2 video turned by 90 degrees (two 1-byte samples) and 600 bytes of audio. The video decoder makes
        // a 4:2:0 frame of each sample; the encoders pass on what they are given, the muxer writes it.
        MediaFormat track = MediaFormat.createVideoFormat("video/avc", 4, 2);
        track.setInteger(MediaFormat.KEY_ROTATION, 90);
        // The extractor serves both tracks for the same path: video samples 1 and 2, and a single
        // 600-byte audio sample of zeros.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), track, new byte[] {1, 2});
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 2), new byte[600]);
        // Each input byte y becomes 12 bytes: eight y for the 4x2 luma plane, then two 9s and two
        // 7s for the quarter-size chroma planes (8 + 2 + 2).
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1, 12, (in, out) -> {
            while (in.hasRemaining()) {
                byte y = in.get();
                out.put(new byte[] {y, y, y, y, y, y, y, y, 9, 9, 7, 7});
            }
        }));
        // One 720x1280 4:2:0 frame is 921,600 luma bytes plus half that again for chroma,
        // 1,382,400 in all. The encoder's buffers are sized to exactly one frame, and it copies
        // its input to its output.
        int frame = 720 * 1280 * 3 / 2;
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(frame, frame, (in, out) -> out.put(in)));
        String converted = dart.call(channel, "dealVideo", args("path", path));
        // Two frames plus the audio give a length of 2 × 1,382,400 + 600 = 2,765,400 bytes.
        assertTrue(converted, converted.contains("type=mp4") && converted.contains("length=" + (2 * frame + 600)));
        // two 720x1280 frames: Y all 1, then all 2; U all 9 and V all 7
        int[] counts = new int[256];
        // The regex keeps the text after outputVideoPath= up to the next comma or brace, which is
        // the path of the written file.
        for (byte b : Files.readAllBytes(new File(converted.replaceAll(".*outputVideoPath=([^,}]+).*", "$1")).toPath())) {
            // b & 0xff maps signed bytes onto 0..255 so they can index counts.
            counts[b & 0xff]++;
        }
        // Each luma plane holds 921,600 bytes. Each chroma plane holds 230,400 bytes per frame, so
        // 460,800 over both frames, which is the expected count of 9s and of 7s.
        assertEquals(720 * 1280, counts[1]);
        assertEquals(720 * 1280, counts[2]);
        assertEquals(720 * 1280 / 2, counts[9]);
        assertEquals(720 * 1280 / 2, counts[7]);
        // A path without tracks, and no arguments at all, both give an empty outputVideoPath
        // rather than an error.
        assertEquals("success:{outputVideoPath=}", dart.call(channel, "dealVideo", args("path", "/no/video.mp4")));
        assertEquals("success:{outputVideoPath=}", dart.call(channel, "dealVideo", null));
    }

    @Test
    public void roomPluginsEnterSendReceiveAndLeaveOverTheConnection() throws Exception {
        ConnServer server = new ConnServer();
        // start(0) returns the port actually bound, and both address providers below use it.
        int port = server.start(0);
        ConnectionConfig config = new ConnectionConfig(UInt32.of(10003), UInt16.of(1));
        // Every address lookup, by cache or by slot index, resolves to the local server.
        config.uaCache = () -> new ConnAddress("127.0.0.1", port);
        config.saCacheByIndex = slot -> new ConnAddress("127.0.0.1", port);
        // Signing always returns the fixed text "sign", whatever auth is passed.
        config.signProvider = auth -> "sign";
        config.rawInfo = JSONObject::new;
        config.rsaManager = new RsaKeyStore();
        ConnectionManager.getInstance().init(RuntimeEnvironment.getApplication(), config);
        LoginResultModel login = new LoginResultModel();
        login.uid = 42;
        login.session = "s";
        // The connection is configured and user 42 is logged in before either room plugin is
        // attached.
        UserManager.getInstance().login(login);
        new RoomLinkPlugin(registry, "yimi.room.link.bridge").attach();
        new VideoRoomPlugin(registry, "yimi.room.create.link.bridge").attach();
        try {
            // Entering through the create channel without from is refused with error code "error".
            assertEquals("error:error", dart.call("yimi.room.create.link.bridge", "enterRoom", args("roomid", "L1")));
            // Each channel with the argument that names the user.
            for (String[] room : new String[][] {{"yimi.room.link.bridge", "uid"}, {"yimi.room.create.link.bridge", "from"}}) {
                // The sync count is taken before entering, so waitFor can detect the new sync that
                // the enter causes.
                int syncs = server.syncCount();
                assertEquals("success:", dart.call(room[0], "enterRoom", args("roomid", "L1", room[1], 42)));
                // Entering sets FLAG_KEEP_SCREEN_ON on the activity window; leaving clears it
                // again, as checked below.
                assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
                ConnTests.waitFor(() -> server.syncCount() > syncs);

                // A message of type tp with params goes out over the connection. It comes back
                // from the server to Dart as onMessage, with a JSON body that contains the params.
                assertEquals("success:", dart.call(room[0], "sendMessage", args("tp", "c.msg", "params", args("text", "hi"))));
                List<String> sent = new ArrayList<>();
                // addAll returns true only once at least one call has been taken, so waitFor polls
                // until the echo arrives while gathering everything drained.
                ConnTests.waitFor(() -> sent.addAll(dart.sent()));
                assertTrue(sent.toString(), sent.get(0).startsWith(room[0] + " onMessage {") && sent.get(0).contains("\"text\":\"hi\""));
                // sendMessage without params answers with an error.
                assertEquals("error:error", dart.call(room[0], "sendMessage", args("tp", "c.msg")));

                assertEquals("success:", dart.call(room[0], "leaveRoom", args("roomid", "L1")));
                assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } finally {
            // Cleanup undoes setup in reverse order: disconnect, log out, then stop the server. It
            // runs even after a failed assertion.
            UserConnManager.disconnect();
            UserManager.getInstance().logout();
            server.stop();
        }
    }
}
