/*
 * Attaches AppPlugin on the bridge channel to a fresh engine in each test and calls its methods as
 * Dart would. It checks the reply strings and their effects on the activity, toasts, dialogs and a
 * local BackendServer. setUp leaves the public environment active but stores a test-environment
 * service-info cache naming the server's upload and payment URLs and one feature switch. Those
 * entries take effect only after switchEnvironment is called from Dart, so tests that need the
 * server URLs call it first. The activity is started with a roomId extra, which getPageParams
 * returns.
 */
package com.sytenia.yimi.plugins;

import static com.sytenia.yimi.plugins.Dart.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quavatro.cyvozo.base.utils.prefs.SharedPrefs;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;
import com.sytenia.yimi.R;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.loader.FlutterLoader;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import server.BackendServer;

/**
 * The bridge channel, attached as FlutterActivity attaches it, under the app's own Application
 * (createAndroidPay opens its dialog on the application's current activity).
 */
@RunWith(RobolectricTestRunner.class)
public class AppPluginTest {
    private static final String CHANNEL = "yimi.base.flutter.bridge";
    private Activity activity;
    private Dart dart;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, stopped in tearDown.
        server = new BackendServer(0);
        server.start();
        // The test environment's stored service info names this server; the switch to it comes from Dart.
        ServiceInfoManager.getInstance().setEnvironment(ServiceInfoManager.Environment.PublicEnv, false);
        // Key names, switchs included, are stored as written; servers map a key to a URL and
        // switchs give a name with default and switch values.
        SharedPrefs.ofString("service-info-cache-test-env-s", "").set(new JSONObject()
                .put("servers", new JSONArray()
                        .put(new JSONObject().put("key", "IMAGE_UPLOAD").put("url", server.baseUrl() + "/upload"))
                        .put(new JSONObject().put("key", "PAYMENT_CREATE").put("url", server.baseUrl() + "/payment/create")))
                .put("switchs", new JSONArray().put(new JSONObject().put("name", "ast_switch").put("default", 1).put("switch", 1)))
                .toString());
        // The roomId extra is what getPageParams returns as {roomId=r1}.
        activity = Robolectric.buildActivity(Activity.class, new Intent().putExtra("roomId", "r1")).setup().get();
        FlutterEngine engine = new FlutterEngine(activity, FlutterLoader.getInstance(), new FlutterJNI(), null, false);
        // attach must run before any call, so that Dart calls reach the plugin on this channel.
        new AppPlugin(new ShimPluginRegistry(engine), CHANNEL).attach();
        dart = new Dart(engine);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void configAnswersFromTheIntentTheBuildAndTheChosenEnvironment() throws Exception {
        assertEquals("success:{roomId=r1}", dart.call(CHANNEL, "getPageParams", null));
        String atom = dart.call(CHANNEL, "getAtom", null);
        // getAtom is checked only for being a map holding some value that starts with android_.
        assertTrue(atom, atom.startsWith("success:{") && atom.contains("=android_"));
        // Answers test here even though setUp selected PublicEnv.
        assertEquals("success:test", dart.call(CHANNEL, "getEnvironment", null));
        assertEquals("success:false", dart.call(CHANNEL, "isStressTest", null));

        // switchEnvironment without a value argument fails with the error code error.
        assertEquals("error:error", dart.call(CHANNEL, "switchEnvironment", null));
        assertEquals("success:true", dart.call(CHANNEL, "switchEnvironment", args("value", true)));
        // After the switch, the key resolves to the URL stored in setUp.
        assertEquals("success:" + server.baseUrl() + "/upload", dart.call(CHANNEL, "getServiceInfoAimUrl", args("key", "IMAGE_UPLOAD")));
        assertEquals("error:error", dart.call(CHANNEL, "getServiceInfoAimUrl", null));
        // The stored switch value 1 comes back as true.
        assertEquals("success:{switch=true}", dart.call(CHANNEL, "getFeatureSwitch", args("key", "ast_switch")));
        assertEquals("error:error", dart.call(CHANNEL, "getFeatureSwitch", null));
    }

    @Test
    public void logsToastsAndPageCallsAnswer() throws Exception {
        // These calls answer success with a null value, printed as success:null.
        assertEquals("success:null", dart.call(CHANNEL, "ikLog", args("level", 3, "tag", "t", "log", "l")));
        assertEquals("success:null", dart.call(CHANNEL, "sendTrack", args("eid", "e1")));
        assertEquals("success:true", dart.call(CHANNEL, "onCrash", args("exception", "E", "context", "c", "stack", "s")));
        assertEquals("success:null", dart.call(CHANNEL, "showKeyboard", null));
        assertEquals("success:null", dart.call(CHANNEL, "makeToast", args("label", "hello")));
        // The toast is posted to the main looper, so idle before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // shareLink answers with the error code noSuchMethod.
        assertEquals("error:noSuchMethod", dart.call(CHANNEL, "shareLink", null));
        assertEquals("success:", dart.call(CHANNEL, "delInputText", null));
        assertEquals("success:null", dart.call(CHANNEL, "closeCurrentPage", null));
        // closeCurrentPage finishes the activity the engine was built with.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void httpCallsReachTheServerAndPaymentsAnswerUnpaid() throws Exception {
        // Switches first so service keys resolve to this test's server.
        dart.call(CHANNEL, "switchEnvironment", args("value", true));
        // Neither url nor key is given; the error message, with its trailing space, is matched as
        // is.
        assertEquals("error:param error ", dart.call(CHANNEL, "ikHttpGet", args("params", args())));
        String get = dart.call(CHANNEL, "ikHttpGet", args("url", server.baseUrl() + "/ip/reflect", "params", args("a", "1")));
        assertTrue(get, get.startsWith("success:{\"dm_error\":0,\"ip\":"));
        // The server records the query parameters of the GET, so a=1 is seen.
        assertEquals("1", server.requests().get(0).get("a"));
        // POST by service key: PAYMENT_CREATE resolves to /payment/create, and the reply must
        // carry charge_id=5 and an unpaid status.
        String post = dart.call(CHANNEL, "ikHttpPost", args("key", "PAYMENT_CREATE", "params", args("charge_id", 5)));
        assertTrue(post, post.contains("\"status\":\"unpaid\"") && post.contains("charge_id=5"));

        File image = File.createTempFile("cover", ".jpg");
        Files.write(image.toPath(), new byte[] {1, 2});
        String cover = dart.call(CHANNEL, "ikHttpUpload", args("file", image.getPath(), "type", "cover"));
        // The cover upload answers with a URL under /files/ on this server.
        assertTrue(cover, cover.startsWith("success:" + server.baseUrl() + "/files/"));
        String mp4 = server.baseUrl() + "/upload";
        // For mp4 an explicit url, method and headers are passed, and the reply is that url
        // itself.
        assertEquals("success:" + mp4, dart.call(CHANNEL, "ikHttpUpload", args("file", image.getPath(), "type", "mp4",
                "url", mp4, "method", "post", "headers", args())));

        assertEquals("success:{result=false}", dart.call(CHANNEL, "wxPay", args("prepayid", "wx1", "sign", "s")));
        // Both pay calls answer result false rather than an error.
        assertEquals("success:{result=false}", dart.call(CHANNEL, "aliPay", args("data", "out_trade_no=o1")));
        // Without kind, createAndroidPay fails with the error code error.
        assertEquals("error:error", dart.call(CHANNEL, "createAndroidPay", args("rechargeId", 1, "money", 1205)));
        assertEquals("success:", dart.call(CHANNEL, "createAndroidPay", args("rechargeId", 1, "money", 1205, "kind", 0)));
        // money is in cents: 1205 is shown as 12.05元 in the dialog's tv_money.
        assertEquals("12.05元", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_money)).getText().toString());
    }
}
