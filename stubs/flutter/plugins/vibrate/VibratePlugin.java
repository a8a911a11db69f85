// Stand-in for the flutter_vibrate plugin (Dart-side package, not served): whether the device can
// vibrate, and a vibration of the given length through the system Vibrator.
package flutter.plugins.vibrate;

import android.content.Context;
import android.os.Vibrator;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class VibratePlugin {
    public static void registerWith(PluginRegistry.Registrar registrar) {
        Vibrator vibrator = (Vibrator) registrar.activity().getSystemService(Context.VIBRATOR_SERVICE);
        new MethodChannel(registrar.messenger(), "github.com/clovisnicolas/flutter_vibrate").setMethodCallHandler((call, result) -> {
            if ("canVibrate".equals(call.method)) {
                result.success(vibrator.hasVibrator());
            } else if ("vibrate".equals(call.method)) {
                Number duration = call.argument("duration");
                vibrator.vibrate(duration == null ? 500 : duration.longValue());
                result.success(null);
            } else {
                result.notImplemented();
            }
        });
    }
}
