/*
 * Creates Flutter platform views that each wrap a ShortVideoPlayerView with a channel named
 * "ShortVideoPlayerView"+id, and dispatches start, stop, resume and pause calls to the player
 * named by the "key" argument. Players and channels sit in two maps under that key. Entries are
 * added in create and removed in releaseVideo, which runs on dispose and before re-creating a view
 * with the same id. The player's first-frame event is forwarded to Flutter as "onFirstFrame".
 */
package com.sytenia.yimi.nativeui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.HashMap;
import java.util.Map;

import java.util.function.BiConsumer;

public class ShortVideoViewFactory extends PlatformViewFactory implements MethodChannel.MethodCallHandler {
    /**
     * Dispatch table from method name to handler, filled in the constructor.
     */
    private final Map<String, BiConsumer<MethodCall, MethodChannel.Result>> methodHandlers = new HashMap<>();
    /**
     * Entries exist from create until releaseVideo.
     */
    private Map<String, ShortVideoPlayerView> playerViews = new HashMap<>();
    private Map<String, MethodChannel> channels = new HashMap<>();
    private PluginRegistry.Registrar registrar;

    public ShortVideoViewFactory(MessageCodec<Object> createArgsCodec, PluginRegistry.Registrar registrar) {
        super(createArgsCodec);
        this.registrar = registrar;
        methodHandlers.put("start", (call, result) -> handleStart(call, result));
        methodHandlers.put("stop", (call, result) -> handleStop(call, result));
        methodHandlers.put("resume", (call, result) -> handleResume(call, result));
        methodHandlers.put("pause", (call, result) -> handlePause(call, result));
    }

    /**
     * Plays the "url" argument on the keyed view. An empty key or an unknown view is a no-op that
     * still reports success.
     */
    private void handleStart(MethodCall call, MethodChannel.Result result) {
        String pluginkey = call.argument("key");
        String streamUrl = call.argument("url");
        if (!TextUtils.isEmpty(pluginkey)) {
            ShortVideoPlayerView playerView = playerViews.get(pluginkey);
            if (playerView != null) {
                playerView.playUrl(streamUrl);
            }
        }
        result.success("");
    }

    /**
     * Releases the player only; the view and its channel stay registered.
     */
    private void handleStop(MethodCall call, MethodChannel.Result result) {
        String pluginkey = call.argument("key");
        if (!TextUtils.isEmpty(pluginkey)) {
            ShortVideoPlayerView playerView = playerViews.get(pluginkey);
            if (playerView != null) {
                playerView.releasePlayer();
            }
        }
        result.success("");
    }

    /**
     * Same lookup as the other handlers; an unknown key is ignored.
     */
    private void handleResume(MethodCall call, MethodChannel.Result result) {
        String pluginkey = call.argument("key");
        if (!TextUtils.isEmpty(pluginkey)) {
            ShortVideoPlayerView playerView = playerViews.get(pluginkey);
            if (playerView != null) {
                playerView.resume();
            }
        }
        result.success("");
    }

    private void handlePause(MethodCall call, MethodChannel.Result result) {
        String pluginkey = call.argument("key");
        if (!TextUtils.isEmpty(pluginkey)) {
            ShortVideoPlayerView playerView = playerViews.get(pluginkey);
            if (playerView != null) {
                playerView.pause();
            }
        }
        result.success("");
    }

    /**
     * Detaches the channel handler, releases the player, removes the view from its parent and
     * drops both map entries. Unlike the room factory, it does not call stop.
     */
    private void releaseVideo(String pluginkey) {
        if (TextUtils.isEmpty(pluginkey)) return;
        MethodChannel channel = channels.get(pluginkey);
        if (channel != null) {
            channel.setMethodCallHandler(null);
            channels.remove(pluginkey);
        }
        if (!TextUtils.isEmpty(pluginkey)) {
            ShortVideoPlayerView playerView = playerViews.get(pluginkey);
            if (playerView != null) {
                playerView.releasePlayer();
                if (playerView.getParent() != null) {
                    ((ViewGroup) playerView.getParent()).removeView(playerView);
                }
            }
            // Removed even when no view was found.
            playerViews.remove(pluginkey);
        }
    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        // An unmapped method name gets a "flutterJavaError" error result and is logged.
        BiConsumer<MethodCall, MethodChannel.Result> consumer = methodHandlers.get(methodCall.method);
        if (consumer != null) {
            consumer.accept(methodCall, result);
        } else {
            result.error("flutterJavaError", "方法未实现", null);
            Log.e("ShortVideoViewFactory", "flutterNative 方法未实现！！method=" + methodCall.method);
        }
    }


    @Override
    public PlatformView create(Context context, int id, Object args) {
        String pluginkey = "ShortVideoPlayerView" + id;
        // A live entry for the same id is released first, so its channel handler and player do not
        // outlive the new view.
        if (playerViews.containsKey(pluginkey)) {
            releaseVideo(pluginkey);
        }

        MethodChannel methodChannel = new MethodChannel(registrar.messenger(), pluginkey);
        methodChannel.setMethodCallHandler(this);

        ShortVideoPlayerView playerView = new ShortVideoPlayerView(context);
        // Sends "onFirstFrame" with no arguments on this view's own channel.
        playerView.setFirstFrameCallBack(view -> methodChannel.invokeMethod("onFirstFrame", null));
        playerViews.put(pluginkey, playerView);
        channels.put(pluginkey, methodChannel);

        return new PlatformView() {
            @Override
            public View getView() {
                return playerView;
            }

            @Override
            public void dispose() {
                // Frees the player and channel when Flutter discards the view.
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
