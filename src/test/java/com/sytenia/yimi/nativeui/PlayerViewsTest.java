/*
 * Drives the three native video players through their method channels as Dart would, under
 * Robolectric with a Flutter engine built in each test's setUp. Each test registers a view factory
 * or plugin, then sends calls and checks the replies as strings. For a view, it first creates and
 * shows the view so its TextureView gets a surface. Playback is seen only through awaitSentToDart,
 * which polls the main looper until the native side has sent onFirstFrame back to Dart. Calls that
 * need a started player therefore come after that wait, and every playable URL points at the same
 * local mp4 file.
 */
package com.sytenia.yimi.nativeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.sytenia.yimi.plugins.Dart.args;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.mechanism.message.MessageDispatcher;
import com.quavatro.meelivevideo.VideoPlayerTest;
import com.sytenia.yimi.R;
import com.sytenia.yimi.plugins.TexturePlayerPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.loader.FlutterLoader;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.common.MethodCall;
import com.sytenia.yimi.plugins.Dart;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerViewsTest {
    private Activity activity;
    private FlutterEngine engine;
    private ShimPluginRegistry registry;
    /**
     * File URL of the mp4 from VideoPlayerTest, rebuilt in each setUp; every play, pull and start
     * call in this class uses it.
     */
    private String url;

    @Before
    public void setUp() throws Exception {
        // Put into AppContext before the activity, engine, views and players are created.
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh FlutterJNI, no Dart VM arguments and automatic plugin registration off (the last
        // argument), so only what each test attaches answers on its channels.
        engine = new FlutterEngine(activity, FlutterLoader.getInstance(), new FlutterJNI(), null, false);
        // ShimPluginRegistry supplies the Registrar that the view factories and
        // TexturePlayerPlugin take.
        registry = new ShimPluginRegistry(engine);
        url = "file://" + VideoPlayerTest.mp4File().getAbsolutePath();
    }

    /** Does Dart's part: sends a call on a channel and returns the reply ("success:" + value or "error:" + code). */
    private String call(String channel, String method, Map<String, Object> arguments) {
        return new Dart(engine).send(channel, method, arguments)[0];
    }

    /** Runs the main looper until native code sends a call to Dart; returns "channel method". */
    private List<String> awaitSentToDart() throws InterruptedException {
        List<String> sent = new ArrayList<>();
        // Up to 500 rounds of a 10 ms sleep, about five seconds, stopping after the first round
        // that yields any call; an empty list means nothing arrived, and the caller's contains or
        // equals check then fails.
        for (int i = 0; i < 500 && sent.isEmpty(); i++) {
            Thread.sleep(10);
            // Runs callbacks posted to the main looper so anything the native side posts there
            // gets sent before the queue is read.
            shadowOf(Looper.getMainLooper()).idle();
            // takeSentToDart empties what it returns, so each sent call is seen by one wait only;
            // calls arriving in the same round are all returned together.
            for (Map.Entry<String, MethodCall> entry : engine.getDartExecutor().takeSentToDart()) {
                sent.add(entry.getKey() + " " + entry.getValue().method);
            }
        }
        return sent;
    }

    /** Creates a view as Dart asks for one and shows it, as the engine does, with its texture's surface. */
    private View showView(PluginRegistry.Registrar registrar, String type, Object factory, int id) {
        // The cast is needed because the factory parameter is typed Object, which lets both
        // RoomVideoViewFactory and ShortVideoViewFactory be passed.
        registrar.platformViewRegistry().registerViewFactory(type, (io.flutter.plugin.platform.PlatformViewFactory) factory);
        // The engine's registry runs the registered factory with this id; tests then talk on the
        // channel named type plus id, e.g. YMReceiverView with 1 gives YMReceiverView1.
        PlatformView platformView = engine.getPlatformViewRegistry().createView(activity, type, id, null);
        View view = platformView.getView();
        // Puts the view in the activity's window before its surface is delivered.
        activity.setContentView(view);
        TextureView texture = view.findViewById(R.id.texture_view);
        // Calls the TextureView's listener directly with a 540x960 surface, as the window would;
        // without this the view never receives a surface.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 540, 960);
        return view;
    }

    @Test
    public void receiverViewPullsStreamsAndFollowsDispatcherEvents() throws Exception {
        // Both native view tests register under the same registrar key.
        PluginRegistry.Registrar registrar = registry.registrarFor("yimi.room.native");
        showView(registrar, "YMReceiverView", new RoomVideoViewFactory(new StandardMessageCodec(), registrar), 1);
        String channel = "YMReceiverView1";

        // a stream that can't be opened, then another URL: the new one plays
        assertEquals("success:", call(channel, "pull", args("key", channel, "stream", "file:///none/live.flv")));
        assertEquals("success:", call(channel, "pull", args("key", channel, "stream", url)));
        // contains rather than equals, since other calls can arrive in the same polling round.
        assertTrue(awaitSentToDart().contains("YMReceiverView1 onFirstFrame"));
        // Width and height are sent as doubles.
        assertEquals("success:", call(channel, "setUIKitViewFrame", args("key", channel, "width", 360.0, "height", 640.0)));

        // 3030 releases the player, 3031 plays the last URL again, 3050 stops it
        MessageDispatcher.getInstance().post(3030, 0, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Idles so the dispatcher's handling of 3030 runs, then discards whatever was sent, so the
        // next wait sees only what follows 3031.
        engine.getDartExecutor().takeSentToDart();
        MessageDispatcher.getInstance().post(3031, 0, 0, null);
        assertTrue(awaitSentToDart().contains("YMReceiverView1 onFirstFrame"));
        // No wait after 3050; the stopPullStream call that follows must still answer success.
        MessageDispatcher.getInstance().post(3050, 0, 0, null);
        assertEquals("success:", call(channel, "stopPullStream", args("key", channel)));
        // An unknown method name comes back with the error code flutterJavaError.
        assertEquals("error:flutterJavaError", call(channel, "nope", args("key", channel)));
    }

    @Test
    public void shortVideoViewStartsPausesResumesAndStops() throws Exception {
        PluginRegistry.Registrar registrar = registry.registrarFor("yimi.room.native");
        // Id 2, so this view's channel is ShortVideoPlayerView2.
        showView(registrar, "ShortVideoPlayerView", new ShortVideoViewFactory(new StandardMessageCodec(), registrar), 2);
        String channel = "ShortVideoPlayerView2";

        assertEquals("success:", call(channel, "start", args("key", channel, "url", url)));
        // Exact list equality: onFirstFrame must be the only call sent in that round.
        assertEquals("[ShortVideoPlayerView2 onFirstFrame]", awaitSentToDart().toString());
        assertEquals("success:", call(channel, "pause", args("key", channel)));
        assertEquals("success:", call(channel, "resume", args("key", channel)));
        assertEquals("success:", call(channel, "stop", args("key", channel)));
        // after stop, a start plays again on a new player
        assertEquals("success:", call(channel, "start", args("key", channel, "url", url)));
        assertEquals("[ShortVideoPlayerView2 onFirstFrame]", awaitSentToDart().toString());
    }

    @Test
    public void texturePlayerPlaysIntoAFlutterTexture() throws Exception {
        // One fixed channel serves every texture player; calls pick a player by the id that init
        // returns.
        new TexturePlayerPlugin(registry, "yimi.ui.video.player").attach();
        String channel = "yimi.ui.video.player";
        String init = call(channel, "init", null);
        assertTrue(init, init.startsWith("success:{id="));
        // Strips every non-digit from the reply, e.g. success:{id=3} gives 3; this works only
        // while the reply holds a single number.
        int id = Integer.parseInt(init.replaceAll("\\D", ""));

        // play without an id is refused with the error code error.
        assertEquals("error:error", call(channel, "play", args("url", url)));
        assertEquals("success:", call(channel, "play", args("id", id, "url", url)));
        assertEquals("[yimi.ui.video.player onFirstFrame]", awaitSentToDart().toString());
        assertEquals("success:", call(channel, "pause", args("id", id)));
        assertEquals("success:", call(channel, "resume", args("id", id)));
        // stop releases the player only: the texture takes a new one
        assertEquals("success:", call(channel, "stop", args("id", id)));
        assertEquals("success:", call(channel, "play", args("id", id, "url", url)));
        assertEquals("[yimi.ui.video.player onFirstFrame]", awaitSentToDart().toString());
        assertEquals("success:", call(channel, "dispose", args("id", id)));
    }
}
