/*
 * Pushes launch data from activity intents to Dart. A data URI goes to openSchemePage; otherwise a
 * non-empty EXTRA_PUSH string goes to openPushPage. The intent that started the activity is read
 * once, one second after attach, and later intents arrive through onNewIntent. Both paths stop
 * once released is set.
 */
package com.sytenia.yimi.plugins;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.quavatro.cyvozo.network.utils.StringUtils;

import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;

public class PushSchemePlugin extends BaseFlutterPlugin {
    /**
     * Created on the constructing thread, so that thread needs a Looper, and the delayed task runs
     * on it.
     */
    private Handler handler = new Handler();

    public PushSchemePlugin(ShimPluginRegistry shimPluginRegistry, String pluginName) {
        super(shimPluginRegistry, pluginName);
    }

    private void openPushPage(String msg) {
        channel.invokeMethod("openPushPage", msg);
    }

    private void openSchemePage(String url) {
        channel.invokeMethod("openSchemePage", url);
    }

    @Override
    public BaseFlutterPlugin attach() {
        super.attach();

        // If release runs within the second, the task returns without touching the activity.
        handler.postDelayed(() -> {
            if (released) {
                return;
            }

            Intent intent = registrar.activity().getIntent();
            if (intent == null) {
                return;
            }

            handleIntent(intent);
        }, 1000);

        return this;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null || released) {
            return;
        }

        Uri uri = intent.getData();

        if (uri != null) {
            openSchemePage(uri.toString());
        } else {
            String pushMsg = intent.getStringExtra("EXTRA_PUSH");
            if (!StringUtils.isEmpty(pushMsg)) {
                openPushPage(pushMsg);
            }
        }
    }
}
