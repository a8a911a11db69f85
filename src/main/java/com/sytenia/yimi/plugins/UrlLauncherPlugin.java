/*
 * Serves url_launcher-style calls from Dart by opening URLs in the app's InKeH5Activity web page,
 * and relays messages from the web page back to Dart. It registers itself on the default EventBus
 * in its constructor. closeWebView posts a CloseWebViewEvent, and posted JsMessageEvents are
 * forwarded as channel calls named by the event. release unregisters it, so every constructed
 * instance must be released.
 */
package com.sytenia.yimi.plugins;

import android.content.Intent;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.sytenia.yimi.web.InKeH5Activity;
import com.sytenia.yimi.web.model.CloseWebViewEvent;
import com.sytenia.yimi.web.model.InKeH5ActivityParams;
import com.sytenia.yimi.web.model.JsMessageEvent;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import de.greenrobot.event.EventBus;

import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class UrlLauncherPlugin extends BaseFlutterPlugin {

    public UrlLauncherPlugin(ShimPluginRegistry shimPluginRegistry, String pluginName) {
        super(shimPluginRegistry, pluginName);
        addMethodHandler("canLaunch", (call, result) -> UrlLauncherPlugin.this.canLaunch(call, result));
        addMethodHandler("launch", (call, result) -> UrlLauncherPlugin.this.launchUrl(call, result));
        addMethodHandler("closeWebView", (call, result) -> UrlLauncherPlugin.this.closeWebView(call, result));
        EventBus.getDefault().register(this);
    }

    private void closeWebView(MethodCall call, MethodChannel.Result result) {
        EventBus.getDefault().post(new CloseWebViewEvent());
        result.success("");
    }

    private void launchUrl(MethodCall call, MethodChannel.Result result) {
        // Without an activity, the reply is false rather than an error.
        if (registrar.activity() == null) {
            result.success(false);
            return;
        }

        InKeH5ActivityParams params = new InKeH5ActivityParams();
        params.url = call.argument("url");
        params.title = call.argument("title");
        // The pub url_launcher sends no needAtom.
        params.needAtom = Boolean.TRUE.equals(call.argument("needAtom"));
        InKeH5Activity.start(registrar.activity(), params);
        result.success(true);
    }

    private void canLaunch(MethodCall call, MethodChannel.Result result) {
        String url = call.argument("url");
        result.success(!TextUtils.isEmpty(url) && url.startsWith("http"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Keep
    public void onEventMainThread(JsMessageEvent event) {
        if (event == null || released) {
            return;
        }

        try {
            // The event's method and params are passed through unchanged as the Dart method name
            // and arguments.
            channel.invokeMethod(event.method, event.params);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void release() {
        super.release();
        EventBus.getDefault().unregister(this);
    }
}
