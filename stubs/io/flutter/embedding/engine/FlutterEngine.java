// Stand-in for Flutter's FlutterEngine (the Flutter engine does not run here). No Dart runs: the
// engine holds what Dart would talk to, the messenger, the plugins, the platform views, the
// textures and the view it would draw into, so that a caller can do Dart's part in-process.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.loader.FlutterLoader;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.view.FlutterView;
import io.flutter.view.TextureRegistry;

public class FlutterEngine {
    private final Context context;
    private final BinaryMessenger dartExecutor = new BinaryMessenger();
    private final PluginRegistry plugins;
    private final PlatformViewRegistry platformViewRegistry = new PlatformViewRegistry();
    private final TextureRegistry renderer = new TextureRegistry();
    private final FlutterView flutterView;

    /** The loader, JNI, Dart VM args and automatic registration are for a Dart VM that is not here. */
    public FlutterEngine(Context context, FlutterLoader flutterLoader, FlutterJNI flutterJNI,
                         String[] dartVmArgs, boolean automaticallyRegisterPlugins) {
        this.context = context;
        this.plugins = new PluginRegistry(context.getApplicationContext(), dartExecutor, platformViewRegistry);
        this.flutterView = new FlutterView(context);
    }

    /** The activity the engine was made for, or null when it was made for another context. */
    public Activity getActivity() {
        return context instanceof Activity ? (Activity) context : null;
    }

    public BinaryMessenger getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public PlatformViewRegistry getPlatformViewRegistry() {
        return platformViewRegistry;
    }

    public TextureRegistry getRenderer() {
        return renderer;
    }

    public FlutterView getFlutterView() {
        return flutterView;
    }
}
