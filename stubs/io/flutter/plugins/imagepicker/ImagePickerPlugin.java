// Stand-in for the image_picker Flutter plugin (Dart-side package, not served). Picking needs the
// device's gallery and camera, so it registers nothing, and there is nothing to release.
package io.flutter.plugins.imagepicker;

import io.flutter.plugin.common.PluginRegistry;

public class ImagePickerPlugin {
    /**
     * Registers nothing, so Dart's pick calls get no handler, unlike the real plugin, which
     * answers them.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
    }

    public static void release() {
    }
}
