/*
 * Lazily creates one process-wide WeChat API from the application context and reports the WeChat
 * support status as an int code.
 */
package com.sytenia.yimi.thirdpart.weixin;

import android.content.Context;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public final class WXApiHolder {

    private static IWXAPI api;
    private static WXApiHolder instance;


    private WXApiHolder(Context ctx) {
        api = WXAPIFactory.createWXAPI(ctx.getApplicationContext(), "YOUR_WX_APP_ID");
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * ctx.
     */
    public static WXApiHolder getInstance(Context ctx) {
        if (instance == null) {
            instance = new WXApiHolder(ctx);
        }
        return instance;
    }

    /**
     * 微信sdk是否支持
     */
    public int checkWxSupport() {
        // Return codes: 2 when no API exists, 0 when WeChat is not installed, -1 when its
        // supported API is below the timeline level, and 1 otherwise, including when registerApp
        // returns false.
        if (api == null) {
            return 2;
        }

        if (!api.isWXAppInstalled()) {
            return 0;
        }

        if (api.getWXAppSupportAPI() < Build.TIMELINE_SUPPORTED_SDK_INT) {
            return -1;
        }

        // 将该app注册到微信
        if (!api.registerApp("YOUR_WX_APP_ID")) {
            return 1;
        }

        return 1;
    }
}
