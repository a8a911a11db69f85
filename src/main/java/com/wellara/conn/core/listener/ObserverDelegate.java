/*
 * Helper for the update method of ConnectionListener implementations.
 */
package com.wellara.conn.core.listener;

import java.util.Observable;

import org.json.JSONObject;

public final class ObserverDelegate {
    private ObserverDelegate() {
    }

    public static void notifyObserver(ConnectionListener listener, Observable observable, Object arg) {
        // Any other argument, null included, is dropped; the observable parameter is not used.
        if (arg instanceof JSONObject) {
            listener.onMessage((JSONObject) arg);
        }
    }
}
