/*
 * Feeds Weibo share result intents to the Weibo SDK with one shared callback. The callback
 * publishes code 0 on success, 12289 on cancel and 12290 on failure, all for platform id 5.
 */
package com.wellara.share.listener;

import android.content.Intent;

import com.wellara.share.result.ShareDispatcher;
import com.wellara.share.result.ShareResult;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

public class WeiboShareListener implements WbShareCallback {

    private static final WeiboShareListener instance = new WeiboShareListener();

    private WeiboShareListener() {
    }

    @Override
    public void onWbShareSuccess() {
        ShareDispatcher.publish(ShareResult.create(5, "分享成功"));
    }

    @Override
    public void onWbShareCancel() {
        ShareDispatcher.publish(ShareResult.createWithCode(
                5, 12289, "用户取消分享"));
    }

    @Override
    public void onWbShareFail() {
        ShareDispatcher.publish(ShareResult.createWithCode(
                5, 12290, "分享失败"));
    }

    public static void handleResult(Intent intent) {
        // Intents without extras are skipped, so callers may pass any activity result here.
        if (intent != null && intent.getExtras() != null) {
            // A fresh handler with a null activity is made on each call and used here only to
            // parse the result intent.
            WbShareHandler handler = new WbShareHandler(null);
            handler.doResultIntent(intent, instance);
        }
    }
}
