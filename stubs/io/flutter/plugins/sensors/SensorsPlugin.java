// Stand-in for the sensors Flutter plugin (Dart-side package, not served). Its sensor streams need a
// device, so it registers nothing.
package io.flutter.plugins.sensors;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class SensorsPlugin implements FlutterPlugin {
    /**
     * Sets up no event channels, unlike the real plugin, which streams accelerometer and gyroscope
     * readings to Dart.
     */
    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
    }
}
