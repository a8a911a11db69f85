/*
 * Maps a WeChat SDK response to a ShareResult and publishes it on the main thread after a short
 * delay. Only responses whose transaction id carries the WeChat share prefix are handled, and
 * others are dropped silently. ERR_OK gives code 0, user cancel gives 4100, and any other error
 * gives 4101 with the SDK's error text, all for platform id 3.
 */
package com.wellara.share.listener;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.wellara.share.result.ShareDispatcher;
import com.wellara.share.result.ShareResult;
import com.wellara.share.util.ShareLog;
import com.wellara.share.util.ShareUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WechatShareResultHandler {

    private static volatile int platformId = 3;

    public static void handleResponse(@NonNull BaseResp resp) {
        // The prefix check keeps responses to other WeChat requests from being reported as share
        // results.
        if (ShareUtil.isWechatShareId(resp.transaction)) {
            ShareLog.info("WechatShareResult", "transaction: " + resp.transaction + ", code: "
                    + resp.errCode + ", msg: " + resp.errStr);

            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    postResultDelayed(ShareResult.create(platformId, "分享成功"));
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    postResultDelayed(ShareResult.createWithCode(
                            platformId, 4100, "用户取消分享")
                    );
                    break;
                default:
                    postResultDelayed(ShareResult.createWithCode(
                            platformId, 4101, resp.errStr));
            }
        }
    }

    private static void postResultDelayed(final ShareResult result) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The result waits 300 ms on the main looper, so publish then runs its notification
        // synchronously there.
        mainHandler.postDelayed(() -> ShareDispatcher.publish(result), 300);
    }
}
