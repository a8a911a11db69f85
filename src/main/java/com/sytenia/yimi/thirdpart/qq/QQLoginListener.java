/*
 * Base QQ SDK listener: shows toasts on error, on cancel and on empty responses, and passes any
 * non-empty JSON result to handleLoginResult for subclasses.
 */
package com.sytenia.yimi.thirdpart.qq;

import com.sytenia.yimi.R;
import com.quavatro.cyvozo.ToastUtils;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQLoginListener implements IUiListener {

    @Override
    public void onComplete(Object object) {
        if (object == null) {
            ToastUtils.show(AppContext.getString(R.string.login_fail_empty));
            return;
        }

        // The cast expects the SDK to deliver a JSONObject; any other type throws
        // ClassCastException.
        JSONObject res = (JSONObject) object;
        if (res.length() == 0) {
            ToastUtils.show(AppContext.getString(R.string.login_fail_empty));
            return;
        }
        handleLoginResult(res);
    }

    /**
     * Does nothing by default; QQLoginManager overrides it to parse the token.
     */
    protected void handleLoginResult(JSONObject value) {
    }

    @Override
    public void onError(UiError uiError) {
        ToastUtils.show(AppContext.getString(R.string.login_fail));
    }

    @Override
    public void onCancel() {
        ToastUtils.show(AppContext.getString(R.string.login_cancel));
    }
}
