/*
 * Connects Dart to a room session held by RoomEventHub. enterRoom joins a room, subscribes
 * messageCallback and keeps the screen on, leaveRoom reverses all three, and sendMessage forwards
 * a command. Messages from the hub reach Dart as onMessage calls carrying the JSON text, run on
 * the UI thread through a Bolts task. Dart is expected to pair enterRoom with leaveRoom, because
 * the listener and the screen flag stay in place until leaveRoom runs.
 */
package com.sytenia.yimi.plugins;

import android.view.WindowManager;

import bolts.Task;

import com.sytenia.yimi.business.room.RoomEventHub;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.logger.AppLogger;

import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;

import rx.functions.Action2;

public class RoomLinkPlugin extends BaseFlutterPlugin {
    /**
     * Posting to Task.UI_THREAD_EXECUTOR puts the channel call on the main thread whatever thread
     * the hub calls from. Exceptions there, including a null channel before attach, are only
     * printed.
     */
    private Action2<String, JSONObject> messageCallback = (inKeCallback, jsonObject) -> Task.call(() -> {
        try {
            channel.invokeMethod("onMessage", jsonObject.toString());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }, Task.UI_THREAD_EXECUTOR);

    public RoomLinkPlugin(ShimPluginRegistry shimPluginRegistry, String pluginName) {
        super(shimPluginRegistry, pluginName);

        addMethodHandler("sendMessage", (call, result) -> RoomLinkPlugin.this.sendMessage(call, result));
        addMethodHandler("leaveRoom", (call, result) -> RoomLinkPlugin.this.leaveRoom(call, result));
        addMethodHandler("enterRoom", (call, result) -> RoomLinkPlugin.this.enterRoom(call, result));
    }

    private void sendMessage(MethodCall call, MethodChannel.Result result) {
        RoomEventHub.sendCommand(call.argument("tp"), call.argument("params"));
        result.success("");
    }

    private void leaveRoom(MethodCall call, MethodChannel.Result result) {
        String roomid = call.argument("roomid");
        AppLogger.info("RoomLink", "RoomLinkPlugin leaveRoom called.  roomId=" + roomid);
        RoomEventHub.leaveRoom(roomid);
        RoomEventHub.getInstance().removeListener(messageCallback);

        setKeepScreenOn(false);
        result.success("");
    }

    private void enterRoom(MethodCall call, MethodChannel.Result result) {
        String roomid = call.argument("roomid");
        // slot and uid default to 0 when absent; e.g. the arguments {roomid: "r1", slot: 2} enter
        // with slot 2 and from 0.
        int slot = call.argument("slot") != null ? (int) call.argument("slot") : 0;
        int from = call.argument("uid") != null ? (int) call.argument("uid") : 0;
        AppLogger.info("RoomLink", "RoomLinkPlugin enterRoom called. roomid=" + roomid);
        RoomEventHub.enterRoom(roomid, slot, from);
        RoomEventHub.getInstance().addListener(messageCallback);
        setKeepScreenOn(true);
        result.success("");
    }

    /**
     * Does nothing when no activity is available, so the window flag is then left as it was.
     */
    private void setKeepScreenOn(boolean open) {
        if (registrar.activity() != null) {
            if (open) {
                registrar.activity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                registrar.activity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }
}
