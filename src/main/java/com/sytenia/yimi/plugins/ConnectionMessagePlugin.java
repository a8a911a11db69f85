package com.sytenia.yimi.plugins;

import bolts.Task;

import com.wellara.conn.ConnectionRouter;
import com.wellara.conn.core.listener.ConnectionListener;

import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;

public class ConnectionMessagePlugin extends BaseFlutterPlugin {
    /**
     * The listener is registered with the router in the constructor and removed in release().
     * Until release() runs, the router keeps this plugin reachable.
     */
    private ConnectionListener messageListener = new ConnectionMessageListener(this);
    public ConnectionMessagePlugin(ShimPluginRegistry registry, String name) {
        super(registry, name);
        addMethodHandler("test", (call, result) -> handleTest(call, result));
        ConnectionRouter.getInstance().addObserver(messageListener);
    }

    /**
     * This can be called from the connection thread, so the channel is invoked on the UI thread.
     * Only messages with no "liveid" key are forwarded to Dart, as a JSON string. Null messages
     * and messages carrying a liveid are dropped, as is every message while attach opened no
     * channel.
     */
    final void pushMessage(JSONObject object) {
        Task.call(() -> {
            if (object != null) {
                String liveid = object.optString("liveid", null);
                if (liveid == null && channel != null) {
                    channel.invokeMethod("receivedMessage", object.toString());
                }
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Always answers "".
     */
    private void handleTest(MethodCall call, MethodChannel.Result result) {

        result.success("");
    }

    @Override
    public void release() {
        super.release();
        ConnectionRouter.getInstance().deleteObserver(this.messageListener);
    }
}
