// Stand-in for Flutter's v1 PluginRegistry (the Flutter engine does not run here): only its
// Registrar, which hands a plugin what it works with.
package io.flutter.plugin.common;

import android.app.Activity;

import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.view.FlutterView;
import io.flutter.view.TextureRegistry;

public interface PluginRegistry {
    interface Registrar {
        Activity activity();

        BinaryMessenger messenger();

        TextureRegistry textures();

        PlatformViewRegistry platformViewRegistry();

        FlutterView view();
    }
}
