/*
 * Runs a QQ login for one activity and hands the token, openid and expiry to a QQLoginCallback.
 * login stores the callback, creates the Tencent instance and starts the SDK with this object as
 * the listener. The inherited onComplete filters out empty responses, then handleLoginResult
 * parses the JSON, sets the token on the Tencent instance and forwards the values. login has to
 * run first, because it assigns the tencent field that handleLoginResult uses.
 */
package com.sytenia.yimi.thirdpart.qq;

import android.app.Activity;
import android.text.TextUtils;

import com.quavatro.cyvozo.logger.AppLogger;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tencent.tauth.Tencent;

import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLoginManager extends QQLoginListener {
    private Tencent tencent;
    /**
     * A SoftReference keeps the manager from holding the activity alive; once the activity has
     * been collected, login returns without doing anything.
     */
    private SoftReference<Activity> activityRef;
    private QQLoginCallback callback;


    public QQLoginManager(Activity activity) {
        activityRef = new SoftReference<>(activity);
    }


    public void login(QQLoginCallback callback) {
        AppLogger.info("Login", " QQ loginWithQQ called.");
        Activity activity = activityRef.get();
        if (activity == null) return;
        this.callback = callback;
        // A new Tencent instance is created on every login call.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        tencent.login(activity, "all", this);
    }



    @Override
    protected void handleLoginResult(JSONObject value) {
        // Logs only whether a value arrived, never its content.
        AppLogger.info("Login", " QQ doComplete  res=" + (value != null ? "[hidden]" : "null"));
        if (value == null) {
            if (callback != null) {
                callback.onError(-1, "value is null");
            }
            return;
        }
        try {
            // getString throws JSONException for a missing key, which leads to onError(-1, ...) in
            // the catch block.
            String access_token = value.getString("access_token");
            String expires_in = value.getString("expires_in");
            String openid = value.getString("openid");
            // The token is set on the SDK only when all three values are non-empty, but onSuccess
            // below runs either way.
            if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(expires_in) && !TextUtils.isEmpty(openid)) {
                tencent.setAccessToken(access_token, expires_in);
                tencent.setOpenId(openid);
            }
            if (callback != null) {
                callback.onSuccess(access_token, openid, expires_in);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            if (callback != null) {
                callback.onError(-1, "res parse exception :" + e.getMessage());
            }
        }
    }


    public interface QQLoginCallback {
        void onError(int errorCode, String errorMsg);

        void onSuccess(String access_token, String openid, String expires_in);
    }


}
