/*
 * ObserverDelegate lets an implementation's update route JSON arguments to onMessage.
 */
package com.wellara.conn.core.listener;

import java.util.Observer;

import org.json.JSONObject;

/**
 * An Observer of ConnectionRouter that takes its messages as JSON.
 */
public interface ConnectionListener extends Observer {
    void onMessage(JSONObject json);
}
