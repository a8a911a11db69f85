// Stand-in for the Weibo SDK's WbShareHandler (Weibo share service, not served): reads the share
// outcome that Weibo puts in the intent it returns.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

public class WbShareHandler {
    /** Intent extra holding the outcome: one of the RESULT_ codes. */
    public static final String EXTRA_RESULT = "weibo_share_result";
    public static final int RESULT_OK = 0;
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_FAIL = 2;

    public WbShareHandler(Activity activity) {
    }

    /**
     * An intent without the outcome extra is not Weibo's and calls nothing.
     */
    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra(EXTRA_RESULT)) {
            return;
        }
        switch (intent.getIntExtra(EXTRA_RESULT, RESULT_FAIL)) {
            case RESULT_OK:
                callback.onWbShareSuccess();
                break;
            case RESULT_CANCEL:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
        }
    }
}
