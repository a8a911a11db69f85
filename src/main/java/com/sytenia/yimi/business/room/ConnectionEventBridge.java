/*
 * Forwards every JSON message from the connection layer to EventCenter, which filters it by live
 * id and notifies observers.
 */
package com.sytenia.yimi.business.room;

import com.wellara.conn.core.observer.MessageObserver;

import org.json.JSONObject;

final class ConnectionEventBridge implements MessageObserver {
    private final EventCenter eventCenter;

    ConnectionEventBridge(EventCenter eventCenter) {
        this.eventCenter = eventCenter;
    }

    @Override
    public void onMessage(JSONObject json) {
        eventCenter.dispatchMessage(json);
    }
}
