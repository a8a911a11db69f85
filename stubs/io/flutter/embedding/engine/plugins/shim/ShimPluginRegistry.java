// Stand-in for Flutter's ShimPluginRegistry (the Flutter engine does not run here): gives v1-style
// plugins a Registrar on a v2 engine, one per plugin key.
package io.flutter.embedding.engine.plugins.shim;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.view.FlutterView;
import io.flutter.view.TextureRegistry;

public class ShimPluginRegistry {
    private final FlutterEngine flutterEngine;
    private final Set<String> pluginKeys = new HashSet<>();

    public ShimPluginRegistry(FlutterEngine flutterEngine) {
        this.flutterEngine = flutterEngine;
    }

    public boolean hasPlugin(String pluginKey) {
        return pluginKeys.contains(pluginKey);
    }

    /** Throws IllegalStateException for a key that already has a registrar. */
    public PluginRegistry.Registrar registrarFor(String pluginKey) {
        if (!pluginKeys.add(pluginKey)) {
            throw new IllegalStateException("Plugin key " + pluginKey + " is already in use");
        }
        return new PluginRegistry.Registrar() {
            @Override
            public Activity activity() {
                return flutterEngine.getActivity();
            }

            @Override
            public BinaryMessenger messenger() {
                return flutterEngine.getDartExecutor();
            }

            @Override
            public TextureRegistry textures() {
                return flutterEngine.getRenderer();
            }

            @Override
            public PlatformViewRegistry platformViewRegistry() {
                return flutterEngine.getPlatformViewRegistry();
            }

            @Override
            public FlutterView view() {
                // Flutter's shim registrar throws UnsupportedOperationException here, as its v2
                // embedding has no old-style FlutterView; this stub returns the engine's view.
                return flutterEngine.getFlutterView();
            }
        };
    }
}
