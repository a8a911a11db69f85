/*
 * Drives the H5 page end to end under Robolectric. A Dart launch call on the url_launcher channel
 * starts InKeH5Activity, whose web view loads the URL with mixed content blocked and carries a
 * YMFlutter bridge that forwards well-formed messages to the Flutter engine. EventBus script
 * messages are loaded into the page, and closeWebView finishes it. A second test checks that
 * needAtom pages load a signed URL. A third checks that the privacy dialog survives Back, opens
 * each of its links as an H5 page and reports agree or decline after dismissing itself. Each test
 * gets a fresh host activity and engine from setUp.
 */
package com.sytenia.yimi.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.mechanism.config.ChannelInfo;
import com.sytenia.yimi.R;
import com.sytenia.yimi.nativeui.PrivacyPolicyDialog;
import com.sytenia.yimi.plugins.UrlLauncherPlugin;
import com.sytenia.yimi.web.model.InKeH5ActivityParams;
import com.sytenia.yimi.web.model.JsCallMessage;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.loader.FlutterLoader;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InKeH5ActivityTest {
    /**
     * Shared by the plugin and by dart(), so the test's calls reach that plugin.
     */
    private static final String CHANNEL = "plugins.flutter.io/url_launcher";
    private Activity host;
    private FlutterEngine engine;

    @Before
    public void setUp() {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // A new engine per test, so takeSentToDart only sees messages from the running test.
        engine = new FlutterEngine(host, FlutterLoader.getInstance(), new FlutterJNI(), null, false);
    }

    /**
     * Sends a method call as Dart would. An error result fails with its code and an unimplemented
     * method fails with the method name, so a call the plugin does not handle breaks the test;
     * success results are ignored.
     */
    private void dart(String method, Map<String, Object> arguments) {
        engine.getDartExecutor().send(CHANNEL, new MethodCall(method, arguments), new MethodChannel.Result() {
            public void success(Object result) { }
            public void error(String code, String message, Object details) { throw new AssertionError(code); }
            public void notImplemented() { throw new AssertionError(method); }
        });
    }

    /**
     * Takes the next activity start the application recorded, checks that it targets
     * InKeH5Activity and builds that activity from the same intent, so the page sees the caller's
     * extras. Each call consumes one recorded start.
     */
    private InKeH5Activity openedPage() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InKeH5Activity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(InKeH5Activity.class, started).setup().get();
    }

    @Test
    public void launchedPageGetsTheBridgeAndItsMessagesReachDart() {
        // attach() hands back the plugin, cast so it can be released at the end of the test.
        UrlLauncherPlugin plugin = (UrlLauncherPlugin) new UrlLauncherPlugin(new ShimPluginRegistry(engine), CHANNEL).attach();
        Map<String, Object> args = new HashMap<>();
        args.put("url", "http://127.0.0.1:18080/page.html");
        args.put("title", "Page");
        args.put("needAtom", false);
        // With needAtom false the page must load the URL exactly as given, which the next asserts
        // check.
        dart("launch", args);
        InKeH5Activity page = openedPage();
        InKeWebView webView = page.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:18080/page.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        // The page registers its bridge on the web view under YMFlutter. The shadow returns that
        // object so the test can call postMessage as page JavaScript would.
        YimiJSInterface bridge = (YimiJSInterface) shadowOf(webView).getJavascriptInterface("YMFlutter");
        // The data field is itself a JSON string: after unescaping it reaches Dart as {"id":7},
        // with the message field as the method name.
        bridge.postMessage("{\"message\":\"onShare\",\"data\":\"{\\\"id\\\":7}\"}");
        // Text that is not JSON is dropped before Dart, which is why exactly one sent call is
        // expected below.
        bridge.postMessage("not json");
        List<Map.Entry<String, MethodCall>> sent = engine.getDartExecutor().takeSentToDart();
        assertEquals(1, sent.size());
        assertEquals("onShare", sent.get(0).getValue().method);
        assertEquals("{\"id\":7}", sent.get(0).getValue().arguments);

        // A JsCallMessage posted on the default EventBus is loaded into the still-open page, so
        // its script becomes the last loaded URL.
        JsCallMessage call = new JsCallMessage();
        call.script = "javascript:receiveMessage('{}')";
        EventBus.getDefault().post(call);
        assertEquals(call.script, shadowOf(webView).getLastLoadedUrl());

        // The plugin is released only after this call, since it still has to handle closeWebView.
        dart("closeWebView", new HashMap<>());
        assertTrue(page.isFinishing());
        plugin.release();
    }

    @Test
    public void needAtomSignsTheUrlWithTheCommonParams() {
        InKeH5ActivityParams params = new InKeH5ActivityParams();
        params.url = "http://127.0.0.1:18080/page.html";
        params.needAtom = true;
        ChannelInfo.instance = new ChannelInfo("app", "key", "channel"); // as the startup's config step does
        // start goes through the host activity, so openedPage can pick up the intent it issued.
        InKeH5Activity.start(host, params);
        String loaded = shadowOf((InKeWebView) openedPage().findViewById(R.id.webview)).getLastLoadedUrl();
        // The original URL gains a query string; only the presence of cv= is checked, not the
        // signature value.
        assertTrue(loaded, loaded.startsWith("http://127.0.0.1:18080/page.html?"));
        assertTrue(loaded, loaded.contains("cv="));
    }

    @Test
    public void privacyDialogAgreesDeclinesAndOpensBothLinks() {
        List<String> answers = new ArrayList<>();
        PrivacyPolicyDialog.ConfirmListener listener = new PrivacyPolicyDialog.ConfirmListener() {
            public void onConfirm(android.app.Dialog dialog) { answers.add("agree " + dialog.isShowing()); }
            public void onCancel(android.app.Dialog dialog) { answers.add("decline " + dialog.isShowing()); }
        };
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(host);
        dialog.setOnConfirmListener(listener);
        dialog.show();
        // Back must not dismiss the dialog, so it can only be answered through its buttons.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        TextView content = dialog.findViewById(R.id.txt_content);
        // Both policy links are ClickableSpans in the content text. Each click must start one
        // InKeH5Activity, and openedPage consumes that start, so the loop checks one page per
        // link.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            link.onClick(content);
            InKeH5Activity page = openedPage();
            assertFalse(page.isFinishing());
        }

        // Confirm on the first dialog, then cancel on a second one with the same listener. Each
        // entry records isShowing, so false in both expected entries means the dialog was
        // dismissed before the listener ran.
        dialog.findViewById(R.id.btn_confirm).performClick();
        PrivacyPolicyDialog second = new PrivacyPolicyDialog(host);
        second.setOnConfirmListener(listener);
        second.show();
        second.findViewById(R.id.btn_cancel).performClick();
        assertEquals("[agree false, decline false]", answers.toString());
        // The latest dialog is the second one, closed by its cancel button.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
