/*
 * Starts a WeChat authorization and hands the returned code to a callback. The constructor creates
 * the API and registers this object with the default EventBus. login sends a SendAuth request, and
 * the answer arrives later as a WxLoginEvent on the main thread, whose JSON "code" goes to the
 * stored callback. Events keep arriving until release detaches the API, clears the references and
 * unregisters.
 */
package com.sytenia.yimi.thirdpart.weixin;

import android.content.Context;
import android.support.annotation.Keep;

import com.facebook.drawee.components.DeferredReleaser;
import com.sytenia.yimi.R;
import com.sytenia.yimi.thirdpart.weixin.bean.WxLoginEvent;
import com.quavatro.cyvozo.ToastUtils;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.logger.AppLogger;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录
 */
public class WXAccount implements DeferredReleaser.Releasable {
    private SoftReference<Context> contextRef;
    public IWXAPI api;
    private AccountLoginCallback callback;


    public interface AccountLoginCallback {
        void onSuccess(String code);

        void onError(int errorCode, String message);
    }

    public WXAccount(Context context) {
        contextRef = new SoftReference<>(context);
        // If the context is already gone, api stays null and the bus registration is skipped;
        // isWxInstalled and login then throw NullPointerException.
        if (contextRef.get() == null) return;
        api = WXAPIFactory.createWXAPI(contextRef.get(), "YOUR_WX_APP_ID", false);
        EventBus.getDefault().register(this);
    }

    public boolean isWxInstalled() {
        return api.isWXAppInstalled();
    }

    public void login(AccountLoginCallback callback) {
        this.callback = callback;

        // registerApp is called again before each request is sent.
        api.registerApp("YOUR_WX_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        boolean sent = api.sendReq(req);
        AppLogger.info("WXAccount wxResssq:" + sent);
        if (!sent) {
            // When sendReq returns false, only a toast is shown; the callback is never invoked for
            // that attempt.
            ToastUtils.show(AppContext.getString(R.string.login_goto_checkwx));
        }
    }

    @Keep
    public void onEventMainThread(WxLoginEvent event) {
        if (event == null) return;
        AppLogger.info("WXAccount onEventMainThread event=:" + event);
        if (event.errorCode == 0) {
            String code = null;
            try {
                // optString returns an empty string when "code" is absent; a parse failure leaves
                // code null, and onSuccess is still called with that value.
                code = new JSONObject(event.json).optString("code");
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }

            if (callback != null)
                callback.onSuccess(code);
        } else {
            if (callback != null)
                callback.onError(event.errorCode, event.errorMsg);
        }
    }

    @Override
    public void release() {
        if (api != null) {
            api.detach();
            api = null;
        }
        if (contextRef != null) {
            contextRef.clear();
            contextRef = null;
        }
        callback = null;
        // Unregistered last, so no event reaches the object after its fields are cleared.
        EventBus.getDefault().unregister(this);
    }
}
