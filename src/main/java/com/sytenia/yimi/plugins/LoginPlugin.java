/*
 * Bridges Dart login flows to native third-party login helpers and to the shared
 * CommonParamsManager that stores the session. loginByQQ and loginByWechat start an asynchronous
 * login on the current activity. They answer the pending result from the helper's callback, either
 * with a token map or with an error whose code is the numeric code as a string. updateSession and
 * logout write or clear the session and uid, and login only acknowledges. The QQ flow finishes
 * through onActivityResult, which forwards the returning activity result to the helper kept in
 * qqLoginHelper.
 */
package com.sytenia.yimi.plugins;

import android.content.Intent;

import com.sytenia.yimi.thirdpart.qq.QQLoginManager;
import com.sytenia.yimi.thirdpart.weixin.WXAccount;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.http.CommonParamsManager;
import com.tencent.tauth.Tencent;

import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class LoginPlugin extends BaseFlutterPlugin {
    /**
     * Kept as a field, not a local, because onActivityResult must hand this same helper to
     * Tencent.onActivityResultData when the login screen returns; a new loginByQQ call replaces
     * it.
     */
    private QQLoginManager qqLoginHelper;

    public LoginPlugin(ShimPluginRegistry shimPluginRegistry, String pluginName) {
        super(shimPluginRegistry, pluginName);
        addMethodHandler("loginByWechat", (call, result) -> LoginPlugin.this.loginByWechat(call, result));
        addMethodHandler("loginByQQ", (call, result) -> LoginPlugin.this.loginByQQ(call, result));
        addMethodHandler("updateSession", (call, result) -> LoginPlugin.this.updateSession(call, result));
        addMethodHandler("logout", (call, result) -> LoginPlugin.this.logout(call, result));
        addMethodHandler("login", (call, result) -> LoginPlugin.this.login(call, result));
    }

    private void login(MethodCall call, MethodChannel.Result result) {
        result.success("");
    }

    private void logout(MethodCall call, MethodChannel.Result result) {
        // Clears the stored login by writing an empty session and uid 0.
        CommonParamsManager.getInstance().setLoginInfo("", 0);
        result.success("");
    }

    private void updateSession(MethodCall call, MethodChannel.Result result) {
        // A call without an arguments map gets an error reply before any argument is read.
        if (call == null || call.arguments == null) {
            result.error("updateSession", "arguments is null", null);
            return;
        }

        // uid must be present and an integer, because the value is unboxed straight to int.
        int uid = (int) call.argument("uid");
        String session = call.argument("session");
        AppLogger.info("LoginPlugin", "updateSession uid=" + uid);
        CommonParamsManager.getInstance().setLoginInfo(session, uid);
        result.success("");
    }

    private void loginByQQ(MethodCall call, MethodChannel.Result result) {
        if (registrar.activity() != null) {
            qqLoginHelper = new QQLoginManager(registrar.activity());
            qqLoginHelper.login(new QQLoginManager.QQLoginCallback() {
                @Override
                public void onError(int code, String message) {
                    result.error(String.valueOf(code), message, null);
                }

                @Override
                public void onSuccess(String token, String openId, String firstLogin) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("token", token);
                    map.put("openId", openId);

                    result.success(map);
                }
            });
        } else {
            result.error("error", "no activity", null);
        }
    }

    private void loginByWechat(MethodCall call, MethodChannel.Result result) {
        if (registrar.activity() != null) {
            WXAccount wxHelper = new WXAccount(registrar.activity());

            // Checked before login, so a device without the app gets an error reply at once.
            if (!wxHelper.isWxInstalled()) {
                result.error("error", "wechat is not installed", null);
                return;
            }
            wxHelper.login(new WXAccount.AccountLoginCallback() {
                @Override
                public void onError(int code, String message) {
                    // The helper is released in both callbacks before the result is answered, so
                    // each login attempt frees its own WXAccount.
                    wxHelper.release();
                    result.error(String.valueOf(code), message, null);
                }

                @Override
                public void onSuccess(String token) {
                    wxHelper.release();
                    Map<String, Object> map = new HashMap<>();
                    map.put("code", token);
                    result.success(map);
                }
            });
        } else {
            result.error("error", "no activity", null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 11101 is the request code of the QQ login activity
        if (qqLoginHelper != null && requestCode == 11101) {
            // qqLoginHelper is null until the first loginByQQ, so activity results that arrive
            // earlier are ignored.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginHelper);
        }
    }

    @Override
    public void release() {
        super.release();
    }
}
