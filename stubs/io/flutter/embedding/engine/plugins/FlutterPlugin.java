// Stand-in for Flutter's v2 FlutterPlugin (the Flutter engine does not run here): a plugin that
// the engine's plugin registry attaches, handing it the app context, the messenger and the platform view registry.
package io.flutter.embedding.engine.plugins;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformViewRegistry;

public interface FlutterPlugin {
    /**
     * Flutter's interface also declares onDetachedFromEngine; this stub has none, so a plugin is
     * never detached.
     */
    void onAttachedToEngine(FlutterPluginBinding binding);

    final class FlutterPluginBinding {
        private final Context applicationContext;
        private final BinaryMessenger binaryMessenger;
        private final PlatformViewRegistry platformViewRegistry;

        FlutterPluginBinding(Context applicationContext, BinaryMessenger binaryMessenger,
                             PlatformViewRegistry platformViewRegistry) {
            this.applicationContext = applicationContext;
            this.binaryMessenger = binaryMessenger;
            this.platformViewRegistry = platformViewRegistry;
        }

        public Context getApplicationContext() {
            return applicationContext;
        }

        public BinaryMessenger getBinaryMessenger() {
            return binaryMessenger;
        }

        public PlatformViewRegistry getPlatformViewRegistry() {
            return platformViewRegistry;
        }
    }
}
