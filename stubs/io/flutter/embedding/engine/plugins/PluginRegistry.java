// Stand-in for Flutter's v2 PluginRegistry (the Flutter engine does not run here): attaches each
// added plugin once to the engine's messenger.
package io.flutter.embedding.engine.plugins;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import io.flutter.plugin.common.BinaryMessenger;

public class PluginRegistry {
    private final Set<Class<?>> added = new HashSet<>();
    private final FlutterPlugin.FlutterPluginBinding binding;

    public PluginRegistry(Context applicationContext, BinaryMessenger messenger) {
        binding = new FlutterPlugin.FlutterPluginBinding(applicationContext, messenger);
    }

    /** A second plugin of a class already added is ignored. */
    public void add(FlutterPlugin plugin) {
        if (added.add(plugin.getClass())) {
            plugin.onAttachedToEngine(binding);
        }
    }
}
