/*
 * Sends a prepared WeChat PayReq and reports the outcome from a WxPayEvent posted on the default
 * EventBus. The constructor creates the API and registers the object, pay stores the callback and
 * sends the request, onEventMainThread forwards the result, and release detaches the API and
 * unregisters.
 */
package com.sytenia.yimi.thirdpart.weixin;

import android.content.Context;
import android.support.annotation.Keep;

import com.facebook.drawee.components.DeferredReleaser;
import com.sytenia.yimi.thirdpart.weixin.bean.WxPayEvent;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;

/**
 * 微信支付
 */
public class WXPay implements DeferredReleaser.Releasable {
    private SoftReference<Context> contextRef;
    private PayCallback callback;
    public IWXAPI api;

    public interface PayCallback {
        void onSuccess(String code);

        void onError(int errorCode, String errorMsg);
    }

    public WXPay(Context context) {
        contextRef = new SoftReference<>(context);
        if (contextRef.get() == null) return;
        api = WXAPIFactory.createWXAPI(contextRef.get(), "YOUR_WX_APP_ID", false);
        EventBus.getDefault().register(this);
    }

    public boolean isWxInstalled() {
        return api.isWXAppInstalled();
    }

    public void pay(PayCallback callback, PayReq req) {
        this.callback = callback;

        api.registerApp("YOUR_WX_APP_ID");
        // The result of sendReq is ignored, so a request that fails to send never reaches the
        // callback.
        api.sendReq(req);
    }

    @Keep
    public void onEventMainThread(WxPayEvent event) {
        if (event == null) return;
        if (event.errorCode == 0) {
            // On success, the value passed to the callback is read from the event bundle under
            // this key, and is null if the key is absent.
            String code = event.bundle.getString("_wxapi_sendauth_resp_token");
            if (callback != null)
                callback.onSuccess(code);
        } else {
            // A non-zero errorCode is passed to onError together with the event's message,
            // unchanged.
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
        // Unregistering last stops further payment events from reaching this cleared object.
        EventBus.getDefault().unregister(this);
    }
}
