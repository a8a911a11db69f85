/*
 * Stores objects under string keys by turning them into JSON with Gson and keeping the text in
 * private shared preferences; reading parses the text back into the class the caller names. Only
 * the default store, the file "pickles", is reachable from outside.
 */
package com.quavatro.cyvozo.mechanism.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.quavatro.cyvozo.base.utils.AppContext;

/**
 * Objects kept by key as JSON in a preferences file.
 */
public class Pickles {
    private static final Pickle DEFAULT = new Pickle("pickles");

    public static Pickle getDefaultPickle() {
        return DEFAULT;
    }

    public static class Pickle {
        private static final Gson GSON = new Gson();
        private final String name;

        Pickle(String name) {
            this.name = name;
        }

        private SharedPreferences prefs() {
            return AppContext.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        public void put(String key, Object value) {
            prefs().edit().putString(key, GSON.toJson(value)).apply();
        }

        /**
         * A missing key gives null; stored JSON that does not fit the requested class makes Gson
         * throw.
         */
        public <T> T get(String key, Class<T> c) {
            String json = prefs().getString(key, null);
            return json == null ? null : GSON.fromJson(json, c);
        }

        public void remove(String key) {
            prefs().edit().remove(key).apply();
        }
    }
}
