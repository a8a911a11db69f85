/*
 * Parses a JSON response body into a model of the given class with one shared Gson, and exposes
 * the result through two getters that return the same field.
 */
package com.quavatro.cyvozo.network.http.response;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Maps the whole JSON body onto a model of the given class.
 */
public class HttpResponse<T> extends BaseResponse {
    private static final Gson GSON = new Gson();
    private final Class<T> dataClass;
    protected T data;

    public HttpResponse(Class<T> dataClass) {
        this.dataClass = dataClass;
    }

    @Override
    public boolean parse(String body, JSONObject json) {
        // A body that is not a JSON object fails before Gson runs, and data keeps whatever value
        // it already had.
        if (json == null) {
            return false;
        }
        data = GSON.fromJson(body, dataClass);
        return data != null;
    }

    public T getData() {
        return data;
    }

    public T getResult() {
        return data;
    }
}
