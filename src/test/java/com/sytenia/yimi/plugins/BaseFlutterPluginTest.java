/*
 * Checks BaseFlutterPlugin against an engine built in each test. Method handlers answer calls on
 * the plugin's channel until release, and a second plugin with the same channel name takes nothing
 * over. PushSchemePlugin turns new intents into calls sent to Dart. A view factory registered
 * through the shim registrar is reached by the engine's platform view registry. Calls from Dart go
 * through the Dart helper, and calls sent to Dart are read back with takeSentToDart.
 */
package com.sytenia.yimi.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.loader.FlutterLoader;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseFlutterPluginTest {
    private Activity activity;
    private FlutterEngine engine;
    private ShimPluginRegistry registry;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built as FlutterActivity builds its engine.
        engine = new FlutterEngine(activity, FlutterLoader.getInstance(), new FlutterJNI(), null, false);
        registry = new ShimPluginRegistry(engine);
    }

    @Test
    public void answersRegisteredMethodsAndErrsOnUnknownOnesAndAfterRelease() throws InterruptedException {
        BaseFlutterPlugin plugin = new BaseFlutterPlugin(registry, "test.bridge") {
            {
                // The handler is added in the instance initializer, so before attach; echo answers
                // with the v argument.
                addMethodHandler("echo", (call, result) -> result.success(call.argument("v")));
            }
        }.attach();
        // A second plugin under the same name is not attached and takes nothing over.
        new BaseFlutterPlugin(registry, "test.bridge") {
        }.attach();

        Dart dart = new Dart(engine);
        // The Integer 7 goes through the codec both ways and comes back as 7.
        assertEquals("success:7", dart.call("test.bridge", "echo", Collections.singletonMap("v", 7)));
        assertEquals("error:flutterJavaError", dart.call("test.bridge", "nope", null));
        plugin.release();
        // After release, a known method answers with the same error as an unknown one.
        assertEquals("error:flutterJavaError", dart.call("test.bridge", "echo", null));
    }

    @Test
    public void pushSchemePluginSendsTheDeepLinkOfANewIntentToDart() {
        BaseFlutterPlugin plugin = new PushSchemePlugin(registry, "yimi.pushwebopen.flutter.bridge").attach();
        // Discards anything sent during attach, so the count below covers only the two intents.
        engine.getDartExecutor().takeSentToDart();

        // A VIEW intent's data URI becomes openSchemePage with the URI string as its argument.
        plugin.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("app://room?id=3")));
        // An EXTRA_PUSH string extra becomes openPushPage with that string passed through
        // unparsed.
        plugin.onNewIntent(new Intent().putExtra("EXTRA_PUSH", "{\"a\":1}"));

        List<Map.Entry<String, MethodCall>> sent = engine.getDartExecutor().takeSentToDart();
        // Both calls are sent directly and in order, with no looper idle.
        assertEquals(2, sent.size());
        assertEquals("yimi.pushwebopen.flutter.bridge", sent.get(0).getKey());
        assertEquals("openSchemePage", sent.get(0).getValue().method);
        assertEquals("app://room?id=3", sent.get(0).getValue().arguments);
        assertEquals("openPushPage", sent.get(1).getValue().method);
        assertEquals("{\"a\":1}", sent.get(1).getValue().arguments);
    }

    @Test
    public void aRegisteredViewFactoryCreatesAViewOnRequest() {
        View made = new View(activity);
        // Records the id and args the factory receives.
        Object[] seen = new Object[2];
        registry.registrarFor("test.native").platformViewRegistry().registerViewFactory("T",
                new PlatformViewFactory(new StandardMessageCodec()) {
                    @Override
                    public PlatformView create(Context context, int viewId, Object args) {
                        seen[0] = viewId;
                        seen[1] = args;
                        return new PlatformView() {
                            @Override
                            public View getView() {
                                return made;
                            }

                            @Override
                            public void dispose() {
                            }
                        };
                    }
                });

        // The id 4 and the args object must reach the factory unchanged, as the printed array
        // shows.
        PlatformView view = engine.getPlatformViewRegistry().createView(activity, "T", 4, "args");
        assertSame(made, view.getView());
        assertEquals("[4, args]", Arrays.toString(seen));
    }
}
