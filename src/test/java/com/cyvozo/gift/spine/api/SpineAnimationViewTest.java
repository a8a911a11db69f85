/*
 * Robolectric tests that host the Spine gift platform view in a FlutterEngine and reach it only
 * through its method channel. Each test uploads zips or avatars to a local BackendServer and sends
 * start or stop through call. It then advances the paused main looper with completions and
 * collects the animationDidComplete calls sent toward Dart. ShadowLog lines show what the view
 * queued and which heads it drew.
 */
package com.cyvozo.gift.spine.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.res.AssetManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.quavatro.cyvozo.base.utils.AppContext;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.loader.FlutterLoader;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import server.BackendServer;

/** Drives the Spine gift view's channel as Dart does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpineAnimationViewTest {
    /**
     * Two heads: head_1 on bone b1 has a 50x40 frame given as strings, and head_2 on bone b2 has
     * no frame. Every bundle in these tests uses this config.
     */
    private static final String CONFIG = "{\"param\":[{\"texHead\":[{\"id\":\"head_1\",\"boneName\":\"b1\","
            + "\"frame\":{\"w\":\"50\",\"h\":\"40\"}},{\"id\":\"head_2\",\"boneName\":\"b2\"}]}]}";
    /**
     * The view type plus the id 7 passed to createView in setUp.
     */
    private static final String CHANNEL = "SpineAnimationView_7";

    private Activity activity;
    private FlutterEngine engine;
    private PlatformView view;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        engine = new FlutterEngine(activity, FlutterLoader.getInstance(), new FlutterJNI(), null, false);
        SpinePlugin.register(new ShimPluginRegistry(engine).registrarFor("spine"));
        view = engine.getPlatformViewRegistry().createView(activity, "SpineAnimationView", 7, null);
        // As the content view, the view is attached to a window; the detach and reattach in the
        // third test needs this.
        activity.setContentView(view.getView());
        server = new BackendServer(0);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
        view.dispose();
    }

    @Test
    public void urlPlaysEachBundleOfTheZipWithTheAvatarsAsHeads() throws Exception {
        Map<String, byte[]> entries = new HashMap<>();
        entries.put("rose_bundle/config.json", CONFIG.getBytes(StandardCharsets.UTF_8));
        entries.put("star_bundle/config.json", CONFIG.getBytes(StandardCharsets.UTF_8));
        entries.put("readme/config.json", CONFIG.getBytes(StandardCharsets.UTF_8));
        // The zip holds two bundle directories and one plain directory, readme. Exactly two
        // completions are expected, so readme must not be played.
        String url = upload(zip(entries));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A solid red 200x200 PNG, so a head drawn from the sender avatar shows colour ff0000 in
        // the play log.
        BufferedImage red = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = red.getGraphics();
        graphics.setColor(Color.RED);
        graphics.fillRect(0, 0, 200, 200);
        ImageIO.write(red, "png", png);
        Map<String, Object> args = new HashMap<>();
        args.put("url", url);
        args.put("sender_avatar", upload(png.toByteArray()));

        // "success:" means the reply was an empty string, because a null result would read
        // "success:null".
        assertEquals("success:", call("start", args));
        List<String> paths = completions(2);

        assertEquals(2, paths.size());
        // Completion order is not fixed, so the first path is used as a template. Swapping its
        // last _bundle segment for each name must give a path that is also in the list.
        assertTrue(paths.get(0), paths.get(0).endsWith("_bundle"));
        assertTrue(paths.contains(paths.get(0).replaceAll("\\w+_bundle$", "rose_bundle")));
        assertTrue(paths.contains(paths.get(0).replaceAll("\\w+_bundle$", "star_bundle")));
        // "_1" takes the receiver's avatar, missing here: the default head at the frame's size.
        String played = playLog(paths.get(0));
        assertTrue(played, played.contains(" head b1 50x40 #ff9e9e9e"));
        // b2 has no frame in CONFIG and is drawn from the red sender avatar.
        assertTrue(played, played.contains(" head b2 100x100 #ffff0000"));
    }

    @Test
    public void urlOfAZipWithoutBundleAnswersError() throws Exception {
        Map<String, byte[]> entries = new HashMap<>();
        entries.put("readme.txt", new byte[] {1});
        Map<String, Object> args = new HashMap<>();
        args.put("url", upload(zip(entries)));

        // start still replies success; the failure arrives later as one completion whose path is
        // the word error.
        assertEquals("success:", call("start", args));

        assertEquals("[error]", completions(1).toString());
    }

    @Test
    public void pathAndAssetPlayAndStopClearsTheQueue() throws Exception {
        File bundle = new File(activity.getFilesDir(), "local/heart_bundle");
        bundle.mkdirs();
        Files.write(new File(bundle, "config.json").toPath(), CONFIG.getBytes(StandardCharsets.UTF_8));
        Map<String, byte[]> entries = new HashMap<>();
        entries.put("assets/flutter_assets/gifts/kiss_bundle/config.json", CONFIG.getBytes(StandardCharsets.UTF_8));
        File apk = new File(activity.getCacheDir(), "flutter_assets.apk");
        Files.write(apk.toPath(), zip(entries));
        AssetManager assets = activity.getAssets();
        // addAssetPath is called by reflection, so the zip's assets/flutter_assets entries resolve
        // like a packaged Flutter asset named gifts/kiss_bundle.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        Map<String, Object> byPath = new HashMap<>();
        byPath.put("path", bundle.getPath());
        Map<String, Object> byAsset = new HashMap<>();
        byAsset.put("asset", "gifts/kiss_bundle");

        // Queued while the view waits its first 2 s, then cleared by "stop": nothing plays.
        call("start", byPath);
        // Polls up to 5000 ms of looper time until the view logs that the path reached it, so stop
        // is sent only once the start is queued.
        for (int ms = 0; ms < 5000 && !queued(bundle.getPath()); ms += 50) {
            idle(50);
        }
        assertEquals("success:", call("stop", null));
        // A detach in the first 2 s must not keep the queue from ever starting, nor drop what
        // other views of the window posted.
        ViewGroup parent = (ViewGroup) view.getView().getParent();
        boolean[] parentRan = {false};
        parent.postDelayed(() -> parentRan[0] = true, 100);
        parent.removeView(view.getView());
        parent.addView(view.getView());
        // Idles at least 3 s of looper time, past the 2 s wait and the parent's 100 ms post, and
        // no completion may arrive.
        assertEquals("[]", completions(0).toString());
        assertTrue(parentRan[0]);

        call("start", byPath);
        // Sent back to back, so the completions must keep this order: the local path first.
        call("start", byAsset);

        List<String> paths = completions(2);
        assertEquals(bundle.getPath(), paths.get(0));
        // The asset bundle is copied out under filesDir/flutter_assets before it plays.
        assertEquals(new File(activity.getFilesDir(), "flutter_assets/gifts/kiss_bundle").getPath(), paths.get(1));
        assertTrue(new File(paths.get(1), "config.json").isFile());
    }

    /** Sends a call on the view's channel as Dart does; returns "success:" + the reply, or the failure. */
    private String call(String method, Map<String, Object> arguments) {
        // Stays "no reply" unless a result callback runs before send returns, so this relies on
        // the reply being synchronous.
        String[] reply = {"no reply"};
        engine.getDartExecutor().send(CHANNEL, new MethodCall(method, arguments), new MethodChannel.Result() {
            public void success(Object result) { reply[0] = "success:" + result; }
            // Only the code is returned; message and details are dropped.
            public void error(String code, String message, Object details) { reply[0] = code; }
            public void notImplemented() { reply[0] = "notImplemented"; }
        });
        return reply[0];
    }

    /** Runs the main looper (3 s at least) until count animationDidComplete calls reached Dart; returns their paths. */
    private List<String> completions(int count) throws InterruptedException {
        List<String> paths = new ArrayList<>();
        long deadline = System.currentTimeMillis() + 10000;
        // ms counts looper time idled, at least 3000, while the 10 s wall-clock deadline ends the
        // loop if count is never reached. The caller's size check then fails. With count 0, the
        // loop only idles 3 s and collects whatever arrived.
        for (int ms = 0; (ms < 3000 || paths.size() < count) && System.currentTimeMillis() < deadline; ms += 50) {
            idle(50);
            for (Map.Entry<String, MethodCall> sent : engine.getDartExecutor().takeSentToDart()) {
                if (sent.getKey().equals(CHANNEL) && sent.getValue().method.equals("animationDidComplete")) {
                    paths.add(sent.getValue().argument("path"));
                }
            }
        }
        return paths;
    }

    private static void idle(long ms) throws InterruptedException {
        // idleFor only advances the paused main looper, so the short real sleep lets work on other
        // threads, such as downloads from the server, make progress.
        Thread.sleep(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean queued(String path) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Spine")) {
            if (item.msg.equals("runAnim called. path:" + path)) {
                return true;
            }
        }
        return false;
    }

    private static String playLog(String path) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpineView")) {
            // Returns the first matching line, or an empty string so a failing assertion shows an
            // empty message.
            if (item.msg.contains("play " + path)) {
                return item.msg;
            }
        }
        return "";
    }

    private static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream writes the zip's central directory, so toByteArray must come after
        // the try block or the archive is incomplete.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                out.putNextEntry(new ZipEntry(entry.getKey()));
                out.write(entry.getValue());
            }
        }
        return bytes.toByteArray();
    }

    /** Stores the bytes on the backend stand-in; returns the URL it serves them at. */
    private String upload(byte[] body) throws IOException {
        // setDoOutput with getOutputStream makes HttpURLConnection send the body as a POST.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/upload").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        String json = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Keeps only the url field of the JSON reply: a body of {"url":"X"} yields X.
        return json.replaceAll(".*\"url\":\"([^\"]+)\".*", "$1");
    }
}
