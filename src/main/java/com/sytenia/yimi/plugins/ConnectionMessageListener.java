/*
 * Adapter that ConnectionMessagePlugin registers with ConnectionRouter: it passes each received
 * JSON message to the owning plugin's pushMessage and hands Observable updates to
 * ObserverDelegate.
 */
package com.sytenia.yimi.plugins;

import com.wellara.conn.core.listener.ConnectionListener;
import com.wellara.conn.core.listener.ObserverDelegate;

import java.util.Observable;

import org.json.JSONObject;

final class ConnectionMessageListener implements ConnectionListener {
    private final ConnectionMessagePlugin owner;

    ConnectionMessageListener(ConnectionMessagePlugin owner) {
        this.owner = owner;
    }

    @Override
    public void onMessage(JSONObject object) {
        this.owner.pushMessage(object);
    }

    @Override
    public void update(Observable o, Object arg) {
        ObserverDelegate.notifyObserver(this, o, arg);
    }
}
