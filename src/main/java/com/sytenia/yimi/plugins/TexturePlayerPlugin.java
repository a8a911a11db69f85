/*
 * Manages native video players that render into Flutter textures. "init" creates a SurfaceTexture
 * entry, wraps it in a TexturePlayer and returns the entry id. "play", "pause", "resume", "stop"
 * and "dispose" look the player up by that id in the shared players array. A call for an unknown
 * id does nothing but is still answered with an empty string, so Dart never waits. release
 * disposes every player that is still held.
 */
package com.sytenia.yimi.plugins;

import android.graphics.SurfaceTexture;
import android.util.LongSparseArray;

import com.sytenia.yimi.nativeui.TexturePlayer;

import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one TexturePlayer per Flutter texture id. A player's first frame is pushed as
 * "onFirstFrame" with its id.
 */
public class TexturePlayerPlugin extends BaseFlutterPlugin {


    /**
     * Keyed by texture entry id; entries are added only by init and removed only by dispose and
     * releaseAllPlayers.
     */
    private final LongSparseArray<TexturePlayer> players = new LongSparseArray<>();


    public TexturePlayerPlugin(ShimPluginRegistry pluginRegistry, String channel) {
        super(pluginRegistry, channel);
        addMethodHandler("init", (call, result) -> init(call, result));
        addMethodHandler("play", (call, result) -> play(call, result));
        addMethodHandler("pause", (call, result) -> pause(call, result));
        addMethodHandler("stop", (call, result) -> stop(call, result));
        addMethodHandler("dispose", (call, result) -> dispose(call, result));
        addMethodHandler("resume", (call, result) -> resume(call, result));

    }

    private void dispose(MethodCall call, MethodChannel.Result result) {
        // The argument is unboxed to int, so a call without "id" throws NullPointerException here
        // before any lookup.
        int id = call.argument("id");
        if (players.get(id) != null) {
            players.get(id).dispose();
            // Removing the entry after dispose makes later calls with this id fall through to the
            // empty reply.
            players.remove(id);
        }
        result.success("");
    }

    private void stop(MethodCall call, MethodChannel.Result result) {
        int id = call.argument("id");
        if (players.get(id) != null) {
            // Unlike dispose, stop keeps the entry in the map, so later calls with this id still
            // reach the player.
            players.get(id).releasePlayer();
        }
        result.success("");
    }

    private void pause(MethodCall call, MethodChannel.Result result) {
        int id = call.argument("id");
        if (players.get(id) != null) {
            players.get(id).pause();
        }
        result.success("");
    }

    private void resume(MethodCall call, MethodChannel.Result result) {
        int id = call.argument("id");
        if (players.get(id) != null) {
            players.get(id).resume();
        }
        result.success("");
    }


    private void play(MethodCall call, MethodChannel.Result result) {
        int id = call.argument("id");
        String url = call.argument("url");
        if (players.get(id) != null) {
            players.get(id).play(url);
        }
        result.success("");
    }

    private void init(MethodCall call, MethodChannel.Result result) {
        TextureRegistry.SurfaceTextureEntry entry = registrar.textures().createSurfaceTexture();
        SurfaceTexture surfaceTexture = entry.surfaceTexture();
        // The buffer size is fixed at 540x960, whatever the size of the video that later plays.
        surfaceTexture.setDefaultBufferSize(540, 960);
        // Create wrapper
        TexturePlayer player = new TexturePlayer(registrar.activity(), entry);
        // Stored under entry.id(), the same number returned to Dart as "id"; every later call must
        // pass that number back.
        players.put(entry.id(), player);

        Map map = new HashMap();
        map.put("id", entry.id());
        // The callback reuses the map sent as the init reply, so "onFirstFrame" carries only the
        // id.
        player.setFirstFrameCallBack(v -> channel.invokeMethod("onFirstFrame", map));
        result.success(map);


    }


    @Override
    public void release() {
        // The base class is released first, then every held player is disposed.
        super.release();
        //释放player
        releaseAllPlayers();
    }

    private void releaseAllPlayers() {
        // Iterates by index with valueAt and clears once afterwards; removing entries inside the
        // loop would shift the indexes.
        for (int i = 0; i < players.size(); i++) {
            players.valueAt(i).dispose();
        }
        players.clear();
    }
}
