// Stand-in for the image_cropper Flutter plugin (Dart-side package, not served). Its cropping screen
// is an interactive device UI, so it registers nothing.
package vn.hunghd.flutter.plugins.imagecropper;

import io.flutter.plugin.common.PluginRegistry;

public class ImageCropperPlugin {
    /**
     * The real plugin binds its method channel here, but in this stub Dart crop calls find no
     * handler.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
    }
}
