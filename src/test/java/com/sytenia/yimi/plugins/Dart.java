package com.sytenia.yimi.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** Does Dart's part on an engine's messenger: sends calls as Dart does and reads what native code sends back. */
public final class Dart {
    private final FlutterEngine engine;

    public Dart(FlutterEngine engine) {
        this.engine = engine;
    }

    public static Map<String, Object> args(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** The reply ("success:" + value, "error:" + code, "notImplemented"), waited for up to 3 s while the main looper runs; null if none came. */
    public String call(String channel, String method, Object arguments) throws InterruptedException {
        String[] reply = new String[1];
        engine.getDartExecutor().send(channel, new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = "success:" + result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply[0] = "error:" + errorCode;
            }

            @Override
            public void notImplemented() {
                reply[0] = "notImplemented";
            }
        });
        for (int i = 0; i < 300 && reply[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (reply[0] == null) {
                Thread.sleep(10);
            }
        }
        return reply[0];
    }

    /** Runs the main looper, then returns each call native code sent to Dart as "channel method arguments". */
    public List<String> sent() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sent = new ArrayList<>();
        for (Map.Entry<String, MethodCall> entry : engine.getDartExecutor().takeSentToDart()) {
            sent.add(entry.getKey() + " " + entry.getValue().method + " " + entry.getValue().arguments);
        }
        return sent;
    }
}
