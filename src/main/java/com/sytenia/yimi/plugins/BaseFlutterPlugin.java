/*
 * Base for native plugins that answer calls from a Flutter method channel by sending each call to
 * a handler looked up by its method name. Subclasses register handlers in their constructors with
 * addMethodHandler. attach then opens the channel under the plugin name and routes incoming calls
 * to onMethodCall. release empties the handler table and sets released, which subclasses check
 * before pushing data to Dart. The activity hooks are empty, so subclasses override only the ones
 * they need.
 */
package com.sytenia.yimi.plugins;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.facebook.drawee.components.DeferredReleaser;

import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

import java.util.function.BiConsumer;

public abstract class BaseFlutterPlugin implements DeferredReleaser.Releasable, MethodChannel.MethodCallHandler {
    public boolean released;
    /**
     * Set only by attach, and stays null if attach never runs or finds the name taken, so subclass
     * handlers that call registrar.activity() need attach to have run first.
     */
    public PluginRegistry.Registrar registrar;
    public ShimPluginRegistry pluginRegistry;
    protected MethodChannel channel;

    private final String pluginName;
    /**
     * Keyed by method name; adding the same name twice keeps only the last handler.
     */
    private final Map<String, BiConsumer<MethodCall, MethodChannel.Result>> methodHandlers = new HashMap<>();

    public BaseFlutterPlugin(ShimPluginRegistry pluginRegistry, String pluginName) {
        this.pluginRegistry = pluginRegistry;
        this.pluginName = pluginName;
    }

    // Opens the method channel, unless a plugin with this name is already registered.
    public BaseFlutterPlugin attach() {
        if (pluginRegistry.hasPlugin(pluginName)) {
            return this;
        }
        registrar = pluginRegistry.registrarFor(pluginName);
        channel = new MethodChannel(registrar.messenger(), pluginName);
        channel.setMethodCallHandler(this);
        return this;
    }

    public void addMethodHandler(String method, BiConsumer<MethodCall, MethodChannel.Result> methodCallResultBiConsumer) {
        methodHandlers.put(method, methodCallResultBiConsumer);
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        BiConsumer<MethodCall, MethodChannel.Result> methodCallResultBiConsumer = methodHandlers.get(call.method);
        if (methodCallResultBiConsumer != null ) {
            methodCallResultBiConsumer.accept(call, result);
        } else {
            // Covers any name without a handler, including every call after release has cleared
            // the table: the caller gets an error result rather than no reply.
            result.error("flutterJavaError", "方法未实现", null);
            Log.e("AbsFlutterPlugin", "flutterNative 方法未实现！！plugin=" + pluginName + " method=" + call.method);
        }
    }

    @Override
    public void release() {
        methodHandlers.clear();
        released = true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    public void onNewIntent(Intent intent) {
    }
}
