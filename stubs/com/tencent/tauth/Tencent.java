// Stand-in for the QQ SDK's Tencent entry point (QQ sign-in and share service, not served): answers
// as on a phone without QQ (sign-in opens the web authorization page for result 11101, a share
// reports that QQ is missing) and hands the result returned to an activity on to a listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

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
    /** The request code under which the sign-in page answers. */
    public static final int REQUEST_LOGIN = 11101;

    private final String appId;
    private String accessToken;
    private String expiresIn;
    private String openId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, android.content.Context context) {
        return new Tencent(appId);
    }

    /** Without QQ the sign-in runs on the web authorization page, which answers for REQUEST_LOGIN. */
    public int login(Activity activity, String scope, IUiListener listener) {
        Uri page = Uri.parse("https://graph.qq.com/oauth2.0/authorize?response_type=token&client_id=" + appId
                + "&scope=" + scope);
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, page), REQUEST_LOGIN);
        return 0;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(-6, "QQ is not installed", null));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(-6, "QQ is not installed", null));
    }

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
