// Stand-in for the path_provider Flutter plugin (Dart-side package, not served): the app's own
// directories by the names Dart asks for.
package io.flutter.plugins.pathprovider;

import android.content.Context;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class PathProviderPlugin {
    public static void registerWith(PluginRegistry.Registrar registrar) {
        Context context = registrar.activity().getApplicationContext();
        new MethodChannel(registrar.messenger(), "plugins.flutter.io/path_provider").setMethodCallHandler((call, result) -> {
            switch (call.method) {
                case "getTemporaryDirectory":
                    result.success(context.getCacheDir().getPath());
                    break;
                case "getApplicationDocumentsDirectory":
                    result.success(context.getDir("flutter", Context.MODE_PRIVATE).getPath());
                    break;
                case "getApplicationSupportDirectory":
                    result.success(context.getFilesDir().getPath());
                    break;
                // Calls for external storage, such as getStorageDirectory, get notImplemented
                // here, while the real plugin answers them.
                default:
                    result.notImplemented();
            }
        });
    }
}
