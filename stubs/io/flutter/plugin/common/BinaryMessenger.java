// Stand-in for Flutter's BinaryMessenger (the Flutter engine does not run here). It joins the
// native channels to a caller that does Dart's part in-process: send hands a method call to the
// channel's handler and passes on its reply; the calls native code sends to Dart are recorded.
package io.flutter.plugin.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private final List<Map.Entry<String, MethodCall>> sentToDart = new ArrayList<>();

    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    synchronized void sendToDart(String channel, MethodCall call) {
        sentToDart.add(new AbstractMap.SimpleEntry<>(channel, call));
    }

    /**
     * Sends a call to a channel as Dart does. A channel with no handler answers notImplemented, and
     * a RuntimeException from the handler answers error "error".
     */
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, reply);
        } catch (RuntimeException e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            reply.error("error", e.getMessage(), trace.toString());
        }
    }

    /** The channels that have a handler, as Dart could call them. */
    public Set<String> channels() {
        return handlers.keySet();
    }

    /** Returns the channel and call of each call native code sent to Dart since the last take, in order. */
    public synchronized List<Map.Entry<String, MethodCall>> takeSentToDart() {
        List<Map.Entry<String, MethodCall>> taken = new ArrayList<>(sentToDart);
        sentToDart.clear();
        return taken;
    }
}
