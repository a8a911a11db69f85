// Stand-in for the QQ SDK's Tencent entry point (QQ sign-in and share service, not served): hands
// the result that QQ returned to an activity on to a listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    /** Result extras: the response JSON, or an error code (non-zero) with message and detail. */
    public static final String KEY_RESPONSE = "key_response";
    public static final String KEY_ERROR_CODE = "key_error_code";
    public static final String KEY_ERROR_MSG = "key_error_msg";
    public static final String KEY_ERROR_DETAIL = "key_error_detail";

    /**
     * A cancelled result calls onCancel; an error code calls onError; otherwise onComplete gets the
     * response as a JSONObject. False when there is nothing to hand on.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return true;
        }
        if (data == null) {
            return false;
        }
        int code = data.getIntExtra(KEY_ERROR_CODE, 0);
        if (code != 0) {
            listener.onError(new UiError(code, data.getStringExtra(KEY_ERROR_MSG), data.getStringExtra(KEY_ERROR_DETAIL)));
            return true;
        }
        String response = data.getStringExtra(KEY_RESPONSE);
        try {
            listener.onComplete(new JSONObject(response != null ? response : "{}"));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage(), response));
        }
        return true;
    }
}
