/*
 * Turns QQ SDK share callbacks into ShareResult messages for ShareDispatcher. One shared instance
 * is passed to Tencent.onActivityResultData, and the SDK then calls onComplete, onError or
 * onCancel. These publish code 0, 8195 or 8194, each tagged with the static platform field.
 */
package com.wellara.share.listener;

import android.content.Intent;

import com.wellara.share.result.ShareDispatcher;
import com.wellara.share.result.ShareResult;
import com.wellara.share.util.ShareLog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QqShareListener implements IUiListener {

    private static final QqShareListener instance = new QqShareListener();

    private QqShareListener() {
    }

    private static volatile int platform;

    @Override
    public void onComplete(Object o) {
        // The SDK's response object travels on as its toString text in the extra field.
        ShareDispatcher.publish(ShareResult.create(platform, o.toString()));
    }

    @Override
    public void onError(UiError uiError) {
        ShareLog.warn("QQShareResultAdapter", "qq 分享失败, code:" + uiError.errorCode + ", msg:" + uiError.errorMessage + ", detail:" + uiError.errorDetail);
        ShareDispatcher.publish(ShareResult.createWithCode(platform, 8195, uiError.errorMessage));
    }

    @Override
    public void onCancel() {
        ShareDispatcher.publish(ShareResult.createWithCode(platform, 8194, "用户取消了分享"));
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request codes 10103 and 10104 reach the QQ SDK, so unrelated activity results are
        // ignored.
        if (requestCode == 10103
                || requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, instance);
        }
    }
}
