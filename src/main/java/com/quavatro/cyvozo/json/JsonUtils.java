/*
 * Uses one shared Gson instance, which is thread-safe, for every conversion between objects and
 * JSON text.
 */
package com.quavatro.cyvozo.json;

import com.google.gson.Gson;

public final class JsonUtils {
    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    /** Null for null text; throws JsonSyntaxException for text that is not JSON of that type. */
    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
