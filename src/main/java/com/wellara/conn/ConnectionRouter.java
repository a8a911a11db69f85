/*
 * Single process-wide observable that combines the JSON messages from both the UA and the regular
 * dispatcher. Observers registered here receive messages from either source through notifyMessage.
 */
package com.wellara.conn;

import com.wellara.conn.client.Dispatcher;
import com.wellara.conn.core.observer.MessageObservable;
import com.wellara.conn.ua.UaDispatcher;

import org.json.JSONObject;

public class ConnectionRouter extends MessageObservable {

    private static final ConnectionRouter INSTANCE = new ConnectionRouter();

    private ConnectionRouter() {
        // One listener is registered per dispatcher when the singleton is first created.
        UaDispatcher.getInstance().register(new RouterListener(this));
        Dispatcher.getInstance().register(new RouterListener(this));
    }

    public static ConnectionRouter getInstance() {
        return INSTANCE;
    }

    final void dispatch(JSONObject json) {
        notifyMessage(json);
    }
}
