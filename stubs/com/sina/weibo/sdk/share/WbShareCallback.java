// Stand-in for the Weibo SDK's WbShareCallback (Weibo share service, not served): the share outcome.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
