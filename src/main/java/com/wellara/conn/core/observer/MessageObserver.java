/*
 * Callback for one parsed message, registered through MessageObservable.register.
 */
package com.wellara.conn.core.observer;

import org.json.JSONObject;

public interface MessageObserver {
    void onMessage(JSONObject json);
}
