/*
 * Creates Flutter platform views that each wrap a RoomPlayerView and get their own MethodChannel,
 * named from the view id. This factory handles calls on every such channel. Each call finds its
 * player through the "key" argument, not through the channel it arrived on, so players and
 * channels live in shared maps under the same key. A view is released, with its channel detached
 * and its entries dropped, when Flutter disposes it or when a new view is created with the same
 * id. The player's first-frame event is sent back to Flutter as "onFirstFrame".
 */
package com.sytenia.yimi.nativeui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.sytenia.yimi.nativeui.api.RoomPlayerView;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.config.ChannelManager;

import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.HashMap;
import java.util.Map;

import java.util.function.BiConsumer;

public class RoomVideoViewFactory extends PlatformViewFactory implements MethodChannel.MethodCallHandler {
    /**
     * Dispatch table from method name to handler, filled in the constructor and read by
     * onMethodCall.
     */
    private final Map<String, BiConsumer<MethodCall, MethodChannel.Result>> methodHandlers = new HashMap<>();
    /**
     * Keyed "YMReceiverView"+id; entries are added by create and removed by releaseVideo.
     */
    private Map<String, RoomPlayerView> playerViews = new HashMap<>();
    /**
     * Uses the same keys as playerViews; kept so releaseVideo can detach each channel's handler.
     */
    private Map<String, MethodChannel> channels = new HashMap<>();
    private PluginRegistry.Registrar registrar;

    public RoomVideoViewFactory(MessageCodec<Object> createArgsCodec, PluginRegistry.Registrar registrar) {
        super(createArgsCodec);
        this.registrar = registrar;
        methodHandlers.put("pull", (call, result) -> handlePull(call, result));
        methodHandlers.put("stopPullStream", (call, result) -> handleStopPullStream(call, result));
        methodHandlers.put("setUIKitViewFrame", (call, result) -> handleSetUIKitViewFrame(call, result));
    }

    /**
     * A missing key or an unknown view makes this a no-op, yet the call still reports success. A
     * null "stream" is passed to startPlay unchanged.
     */
    private void handlePull(MethodCall call, MethodChannel.Result result) {
        String pluginkey = call.argument("key");
        String streamUrl = call.argument("stream");
        if (!TextUtils.isEmpty(pluginkey)) {
            RoomPlayerView playerView = playerViews.get(pluginkey);
            if (playerView != null) {
                playerView.startPlay(streamUrl);
            }
        }
        result.success("");
    }

    /**
     * Releases the player only; the view and its channel stay registered under the key.
     */
    private void handleStopPullStream(MethodCall call, MethodChannel.Result result) {
        String pluginkey = call.argument("key");
        if (!TextUtils.isEmpty(pluginkey)) {
            RoomPlayerView playerView = playerViews.get(pluginkey);
            if (playerView != null) {
                playerView.releasePlayer();
            }
        }
        result.success("");
    }

    private void handleSetUIKitViewFrame(MethodCall call, MethodChannel.Result result) {
        // Success is sent before any work is done, so the Flutter side never waits on the resize.
        result.success("");
        String pluginkey = call.argument("key");
        if (ChannelManager.isTestServer()) {
            // Logged only on the test server; the entry shows whether the key resolves to a
            // registered view.
            AppLogger.log("RoomVideoViewFactory", "setUIKitViewFrame key=" + pluginkey + " view=" + (playerViews.get(pluginkey) != null));
        }
        if (!TextUtils.isEmpty(pluginkey)) {
            RoomPlayerView playerView = playerViews.get(pluginkey);
            if (playerView != null) {
                // "width" and "height" must arrive as doubles: an integer value fails the cast,
                // and a missing one fails when it is unboxed.
                playerView.applyViewFrame((double) (call.argument("width")), (double) (call.argument("height")));
            }
        }
    }

    private void releaseVideo(String pluginkey) {
        AppLogger.log("RoomVideoViewFactory", "PlatformView releaseVideo called. key=" + pluginkey);
        // Nothing is registered under an empty key.
        if (TextUtils.isEmpty(pluginkey)) return;
        MethodChannel channel = channels.get(pluginkey);
        if (channel != null) {
            // Clearing the handler stops later calls on this channel from reaching the factory.
            channel.setMethodCallHandler(null);
            channels.remove(pluginkey);
        }
        if (!TextUtils.isEmpty(pluginkey)) {
            RoomPlayerView playerView = playerViews.get(pluginkey);
            if (playerView != null) {
                // Releases and stops the player, then detaches it from any parent so the view can
                // be dropped.
                playerView.releasePlayer();
                playerView.stop();
                if (playerView.getParent() != null) {
                    ((ViewGroup) playerView.getParent()).removeView(playerView);
                }
            }
            // Runs even when no view was found, so the key is left free either way.
            playerViews.remove(pluginkey);
        }
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        // An unmapped method name gets an error result with code "flutterJavaError" and is logged.
        BiConsumer<MethodCall, MethodChannel.Result> consumer = methodHandlers.get(methodCall.method);
        if (consumer != null) {
            consumer.accept(methodCall, result);
        } else {
            result.error("flutterJavaError", "方法未实现", null);
            Log.e("RoomVideoViewFactory", "flutterNative 方法未实现！！method=" + methodCall.method);
        }
    }


    @Override
    public PlatformView create(Context context, int id, Object args) {
        // The channel name and the "key" argument that Flutter sends must both equal this string.
        String pluginkey = "YMReceiverView" + id;
        AppLogger.log("RoomVideoViewFactory", "PlatformView create called. pluginKey=" + pluginkey);
        // An entry still live for the same id is torn down first, so the old player and channel do
        // not linger.
        if (playerViews.containsKey(pluginkey)) {
            releaseVideo(pluginkey);
        }

        MethodChannel methodChannel = new MethodChannel(registrar.messenger(), pluginkey);
        methodChannel.setMethodCallHandler(this);

        RoomPlayerView receiverView = new RoomPlayerView(context);
        // Uses this view's channel, so each Flutter widget receives only its own player's first
        // frame.
        receiverView.setFirstFrameCallBack(view -> methodChannel.invokeMethod("onFirstFrame", null));
        playerViews.put(pluginkey, receiverView);
        channels.put(pluginkey, methodChannel);

        return new PlatformView() {
            @Override
            public View getView() {
                AppLogger.log("RoomVideoViewFactory", "PlatformView create getView called. key=" + pluginkey);
                return receiverView;
            }

            @Override
            public void dispose() {
                AppLogger.log("RoomVideoViewFactory", "PlatformView dispose called. key=" + pluginkey);
                // The normal teardown path; it clears the same state as a re-create with the same
                // id.
                releaseVideo(pluginkey);
            }

            @Override
            public void onFlutterViewAttached(View view) {
                PlatformView.super.onFlutterViewAttached(view);
            }

            @Override
            public void onFlutterViewDetached() {
                PlatformView.super.onFlutterViewDetached();
            }

            @Override
            public void onInputConnectionLocked() {
                PlatformView.super.onInputConnectionLocked();
            }

            @Override
            public void onInputConnectionUnlocked() {
                PlatformView.super.onInputConnectionUnlocked();
            }
        };
    }
}
