/*
 * Writes the subscription into a packet's text.
 */
package com.wellara.conn.core.handler.msg;

import com.wellara.conn.core.InkeProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills a sync request with the room it subscribes to.
 */
public class RequestEncoder {
    private final ConnConfig config;

    public RequestEncoder(ConnConfig config) {
        this.config = config;
    }

    public void prepare(InkeProtocol msg) {
        try {
            // Replaces msg.text: liveId abc with slot 2 gives {"liveid":"abc","slot":2}. Values
            // are read at call time.
            msg.text = new JSONObject().put("liveid", config.liveId).put("slot", config.slot).toString();
        } catch (JSONException e) {
            // Turns the checked JSONException into an unchecked one, so prepare declares nothing.
            throw new IllegalStateException(e);
        }
    }
}
