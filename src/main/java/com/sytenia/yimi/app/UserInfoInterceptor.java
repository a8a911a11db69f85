/*
 * Holds a user id and device id in a lazily created singleton and attaches them to outgoing
 * requests as an Inke-Info header. It listens to user state, so a login with a non-zero uid
 * replaces the cached id.
 */
package com.sytenia.yimi.app;

import android.text.TextUtils;

import com.quavatro.cyvozo.mechanism.shuzilm.ShuzilmManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.mechanism.user.UserStateListener;

import okhttp3.Request;

public class UserInfoInterceptor implements UserStateListener {

    private int userId;
    private String deviceId;

    private static class SingletonHolder {
        /**
         * Holder idiom: the instance, and with it the UserManager listener registration, is
         * created on the first getInstance call.
         */
        private static UserInfoInterceptor INSTANCE = new UserInfoInterceptor();
    }

    private UserInfoInterceptor() {
        UserManager.getInstance().addListener(this);
    }

    public static UserInfoInterceptor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Request attachInfoHeader(Request request) {
        // Zero means no id is cached yet, so the uid is fetched from UserManager on every call
        // until it is non-zero. The device id is handled the same way while it is empty.
        if (userId == 0) {
            userId = UserManager.getInstance().getUid();
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = ShuzilmManager.getInstance().fetchSmid();
        }
        // With uid 42 and device id abc, the header value is msUID=42,msSMID=abc.
        String content = "msUID=" + userId
                + ",msSMID=" + deviceId;
        Request.Builder newRequest = request.newBuilder();
        newRequest.addHeader("Inke-Info", content);
        return newRequest.build();
    }

    @Override
    public void onPreLogin() {

    }

    @Override
    public void onLogin() {
        int uid = UserManager.getInstance().getUid();
        if (uid != 0) {
            userId = uid;
        }
    }

    @Override
    public void onPreLogout() {

    }

    @Override
    public void onLogout() {

    }
}
