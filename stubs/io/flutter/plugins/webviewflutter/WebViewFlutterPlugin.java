// Stand-in for the webview_flutter plugin (Dart-side package, not served): a WebView platform view
// that opens the initial URL from its creation params, and loads and tells URLs on its channel.
package io.flutter.plugins.webviewflutter;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

public class WebViewFlutterPlugin implements FlutterPlugin {
    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        BinaryMessenger messenger = binding.getBinaryMessenger();
        binding.getPlatformViewRegistry().registerViewFactory("plugins.flutter.io/webview", new PlatformViewFactory(new StandardMessageCodec()) {
            @Override
            public PlatformView create(Context context, int viewId, Object args) {
                WebView webView = new WebView(context);
                // Only initialUrl is read; settings such as the JavaScript mode and user agent,
                // which the real plugin applies from the creation params, are ignored.
                Object initialUrl = args instanceof Map ? ((Map<?, ?>) args).get("initialUrl") : null;
                if (initialUrl != null) {
                    webView.loadUrl(initialUrl.toString());
                }
                MethodChannel channel = new MethodChannel(messenger, "plugins.flutter.io/webview_" + viewId);
                channel.setMethodCallHandler((call, result) -> {
                    // Only loadUrl and currentUrl are answered; calls the real plugin handles,
                    // such as evaluateJavascript, goBack and reload, get notImplemented.
                    if ("loadUrl".equals(call.method)) {
                        webView.loadUrl(call.argument("url"));
                        result.success(null);
                    } else if ("currentUrl".equals(call.method)) {
                        result.success(webView.getUrl());
                    } else {
                        result.notImplemented();
                    }
                });
                return new PlatformView() {
                    @Override
                    public View getView() {
                        return webView;
                    }

                    @Override
                    public void dispose() {
                        channel.setMethodCallHandler(null);
                        webView.destroy();
                    }
                };
            }
        });
    }
}
