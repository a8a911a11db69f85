// Stand-in for the connectivity Flutter plugin (Dart-side package, not served): its "check" call,
// answering the kind of the active network.
package io.flutter.plugins.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

/**
 * Answers only "check", with none, wifi or mobile (any connected non-Wi-Fi network counts as
 * mobile); the published plugin's Wi-Fi name and address calls get notImplemented here.
 */
public class ConnectivityPlugin implements FlutterPlugin {
    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        Context context = binding.getApplicationContext();
        new MethodChannel(binding.getBinaryMessenger(), "plugins.flutter.io/connectivity").setMethodCallHandler((call, result) -> {
            if (!"check".equals(call.method)) {
                result.notImplemented();
                return;
            }
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                result.success("none");
            } else {
                result.success(info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile");
            }
        });
    }
}
