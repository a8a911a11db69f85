/*
 * Joins and leaves RoomEventHub rooms for Dart. enterRoom joins, subscribes messageCallback and
 * keeps the screen on, leaveRoom undoes all three, and sendMessage forwards a command. Hub
 * messages reach Dart as onMessage calls carrying the JSON text, run on the UI thread through a
 * Bolts task.
 */
package com.sytenia.yimi.plugins;

import android.view.WindowManager;

import bolts.Task;

import com.sytenia.yimi.business.room.RoomEventHub;
import com.quavatro.cyvozo.logger.AppLogger;

import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;

import rx.functions.Action2;

public class VideoRoomPlugin extends BaseFlutterPlugin {
    /**
     * Skips the send while channel is still null, that is, before attach has opened it; otherwise
     * the call runs on the UI thread.
     */
    private Action2<String, JSONObject> messageCallback = (inKeCallback, jsonObject) -> Task.call(() -> {
        if (channel != null) {
            channel.invokeMethod("onMessage", jsonObject.toString());
        }
        return null;
    }, Task.UI_THREAD_EXECUTOR);

    public VideoRoomPlugin(ShimPluginRegistry shimPluginRegistry, String pluginName) {
        super(shimPluginRegistry, pluginName);

        addMethodHandler("enterRoom", (call, result) -> VideoRoomPlugin.this.enterRoom(call, result));
        addMethodHandler("leaveRoom", (call, result) -> VideoRoomPlugin.this.leaveRoom(call, result));
        addMethodHandler("sendMessage", (call, result) -> VideoRoomPlugin.this.sendMessage(call, result));
    }

    private void sendMessage(MethodCall call, MethodChannel.Result result) {
        // tp and params go to the hub exactly as Dart sent them, without checks.
        RoomEventHub.sendCommand(call.argument("tp"), call.argument("params"));
        result.success("");
    }

    private void leaveRoom(MethodCall call, MethodChannel.Result result) {
        AppLogger.info("CreateRoomLink", "JAVA FlutterVideoFactory leaveRoom");
        RoomEventHub.leaveRoom(call.argument("roomid"));
        // Removing the same callback instance that enterRoom added is what stops the relay; the
        // field is created once per plugin, so the two calls match.
        RoomEventHub.getInstance().removeListener(messageCallback);

        setKeepScreenOn(false);
        result.success("");
    }

    private void enterRoom(MethodCall call, MethodChannel.Result result) {
        AppLogger.info("CreateRoomLink", "JAVA FlutterVideoFactory enterRoom");

        // slot defaults to 0 when absent, but from is unboxed directly, so it must be sent as an
        // integer.
        RoomEventHub.enterRoom(
                call.argument("roomid"),
                call.argument("slot") != null ? (int) call.argument("slot") : 0,
                (int) call.argument("from")
        );

        RoomEventHub.getInstance().addListener(messageCallback);
        setKeepScreenOn(true);
        result.success("");
    }

    /**
     * Without an activity, the keep-screen-on flag is left unchanged.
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
