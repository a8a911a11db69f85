/*
 * Bridges a dispatcher's messages into ConnectionRouter by passing each JSON message to its
 * package-private dispatch.
 */
package com.wellara.conn;

import com.wellara.conn.core.observer.MessageObserver;

import org.json.JSONObject;

final class RouterListener implements MessageObserver {
    private final ConnectionRouter router;

    RouterListener(ConnectionRouter router) {
        this.router = router;
    }

    @Override
    public void onMessage(JSONObject json) {
        router.dispatch(json);
    }
}
