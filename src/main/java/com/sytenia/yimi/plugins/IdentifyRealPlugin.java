/*
 * Bridges the Flutter "identifyReal" call to the face-verification launcher and answers the
 * channel with a map once the launcher reports back. The listener turns success into dm_error 0
 * and failure into the SDK's code and message. Both paths reply through result.success, so Dart
 * receives a failure as data, not as a channel error.
 */
package com.sytenia.yimi.plugins;

import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import com.sytenia.yimi.business.user.auth.tencent.TencentFaceLauncher;
import com.sytenia.yimi.business.user.auth.tencent.verifyface.TencentFaceAuthManager;

import java.util.HashMap;
import java.util.Map;

public class IdentifyRealPlugin extends BaseFlutterPlugin {


    public IdentifyRealPlugin(ShimPluginRegistry pluginRegistry, String channel) {
        super(pluginRegistry, channel);
        addMethodHandler("identifyReal", (call, result) -> handleIdentifyReal(call, result));
    }

    private void handleIdentifyReal(MethodCall call, MethodChannel.Result result) {
        // Missing arguments go to the SDK as null, which answers with its error.
        String name = call.argument("name");	//姓名
        String cardId = call.argument("cardId");	//身份证号

        // The reply is deferred: result is captured by the listener, and the channel call stays
        // open until onSuccess or onFailure runs.
        TencentFaceLauncher.launch(registrar.activity(), name, cardId, new TencentFaceAuthManager.TencentFaceAuthListener() {
            @Override
            public void onSuccess() {
                if (result != null) {
                    Map map = new HashMap();
                    map.put("dm_error", 0);
                    map.put("error_msg", "认证成功");
                    result.success(map);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (result != null) {
                    Map map = new HashMap();
                    // The SDK's own code is passed through unchanged, so Dart tells success from
                    // failure only by comparing dm_error with 0.
                    map.put("dm_error", code);
                    map.put("error_msg", message);
                    result.success(map);
                }
            }

            // The loading callbacks are left empty, so Dart gets no progress signal while
            // verification runs.
            @Override
            public void showLoading() {

            }

            @Override
            public void hideLoading() {

            }
        });

    }

}
