/*
 * Sends a prepared WeChat share request and reports the outcome to a ShareCallback. A send that
 * fails is reported at once, and otherwise the result arrives later as a WxShareEvent on the
 * default EventBus. The constructor registers this object with the bus, and release detaches the
 * API, clears the fields and unregisters.
 */
package com.sytenia.yimi.thirdpart.weixin;

import android.content.Context;
import android.support.annotation.Keep;

import com.facebook.drawee.components.DeferredReleaser;
import com.sytenia.yimi.thirdpart.weixin.bean.WxShareEvent;
import com.quavatro.cyvozo.logger.AppLogger;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;

/**
 * 微信分享
 */
public class WXShare implements DeferredReleaser.Releasable {
    private ShareCallback callback;
    public IWXAPI api;
    private SoftReference<Context> contextRef;


    public interface ShareCallback {
        void onSuccess();

        void onError(int errorCode, String errorMsg);
    }

    public WXShare(Context context) {
        contextRef = new SoftReference<>(context);
        if (contextRef.get() == null) return;
        api = WXAPIFactory.createWXAPI(contextRef.get(), "YOUR_WX_APP_ID", false);
        EventBus.getDefault().register(this);
    }

    public boolean isWxInstalled() {
        return api.isWXAppInstalled();
    }

    public void share(ShareCallback callback, SendMessageToWX.Req req) {
        this.callback = callback;

        api.registerApp("YOUR_WX_APP_ID");

        // 调用api接口，发送数据到微信
        boolean result = api.sendReq(req);
        // A failed send reports errorCode 1 straight away; after a successful send, the outcome
        // comes only through onEventMainThread.
        if (!result) {
            if (this.callback != null) {
                this.callback.onError(1, "调用微信分享失败");
            }
        }


    }

    @Keep
    public void onEventMainThread(WxShareEvent event) {
        if (event == null) return;
        AppLogger.info("WXAccount onEventMainThread event=:" + event);
        // errorCode 0 means success, which is reported without any data.
        if (event.errorCode == 0) {

            if (callback != null)
                callback.onSuccess();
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
        // Unregistered last, after the callback has been cleared.
        EventBus.getDefault().unregister(this);
    }
}
