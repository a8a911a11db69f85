/*
 * Wraps one org.json JSONObject and gives chainable typed puts that all funnel into one put, so
 * every value passes through the same error handling.
 */
package com.quavatro.cyvozo.mechanism.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request params kept as a JSON object; putting a null value removes the key.
 */
public class HttpParams {
    private final JSONObject json = new JSONObject();

    public HttpParams put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // org.json refuses values such as NaN or infinite doubles with a JSONException, which
            // is rethrown unchecked with the key as its message.
            throw new IllegalArgumentException(key, e);
        }
        return this;
    }

    public HttpParams put(String key, int value) {
        return put(key, (Object) value);
    }

    public HttpParams put(String key, long value) {
        return put(key, (Object) value);
    }

    public HttpParams put(String key, boolean value) {
        return put(key, (Object) value);
    }

    public HttpParams put(String key, JSONArray value) {
        return put(key, (Object) value);
    }

    public Object get(String key) {
        return json.opt(key);
    }

    /**
     * This and toJson both hand out the live object, so changes made through it change these
     * params.
     */
    public JSONObject getJsonObj() {
        return json;
    }

    public JSONObject toJson() {
        return json;
    }

    public String toJsonString() {
        return json.toString();
    }
}
