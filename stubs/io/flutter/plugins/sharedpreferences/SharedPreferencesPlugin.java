// Stand-in for the shared_preferences Flutter plugin (Dart-side package, not served): Dart's
// key-value store in the app's SharedPreferences, each value kept as JSON so that its type returns.
package io.flutter.plugins.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class SharedPreferencesPlugin {
    private static final String PREFIX = "flutter.";

    public static void registerWith(PluginRegistry.Registrar registrar) {
        SharedPreferences preferences = registrar.activity().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        new MethodChannel(registrar.messenger(), "plugins.flutter.io/shared_preferences").setMethodCallHandler((call, result) -> {
            switch (call.method) {
                case "getAll":
                    Map<String, Object> all = new HashMap<>();
                    for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
                        if (entry.getKey().startsWith(PREFIX)) {
                            all.put(entry.getKey(), fromJson(entry.getValue().toString()));
                        }
                    }
                    result.success(all);
                    break;
                case "setBool":
                case "setInt":
                case "setDouble":
                case "setString":
                case "setStringList":
                    Object value = call.argument("value");
                    // Every type is stored as a string holding a one-element JSON array, while the
                    // real plugin uses putBoolean, putLong and prefixed encoded strings, so values
                    // written by the real plugin cannot be read back here.
                    result.success(preferences.edit().putString(call.argument("key"),
                            new JSONArray().put(value instanceof List ? new JSONArray((List<?>) value) : value).toString()).commit());
                    break;
                case "remove":
                    result.success(preferences.edit().remove(call.argument("key")).commit());
                    break;
                case "clear":
                    SharedPreferences.Editor editor = preferences.edit();
                    for (String key : preferences.getAll().keySet()) {
                        if (key.startsWith(PREFIX)) {
                            editor.remove(key);
                        }
                    }
                    result.success(editor.commit());
                    break;
                case "commit":
                    result.success(true);
                    break;
                default:
                    result.notImplemented();
            }
        });
    }

    private static Object fromJson(String json) {
        try {
            Object value = new JSONArray(json).get(0);
            if (!(value instanceof JSONArray)) {
                return value;
            }
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(((JSONArray) value).get(i));
            }
            return list;
        } catch (JSONException e) {
            // A prefixed entry that is not such a JSON string makes getAll fail with this
            // exception, where the real plugin decodes its own formats.
            throw new IllegalStateException(e);
        }
    }
}
