// Stand-in for Flutter's v2 PluginRegistry (the Flutter engine does not run here): attaches each
// added plugin once to the engine.
package io.flutter.embedding.engine.plugins;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformViewRegistry;

public class PluginRegistry {
    private final Set<Class<?>> added = new HashSet<>();
    private final FlutterPlugin.FlutterPluginBinding binding;

    public PluginRegistry(Context applicationContext, BinaryMessenger messenger, PlatformViewRegistry platformViewRegistry) {
        binding = new FlutterPlugin.FlutterPluginBinding(applicationContext, messenger, platformViewRegistry);
    }

    /** A second plugin of a class already added is ignored. */
    public void add(FlutterPlugin plugin) {
        if (added.add(plugin.getClass())) {
            plugin.onAttachedToEngine(binding);
        }
    }
}
