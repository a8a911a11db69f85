/*
 * Turns connection auth info into an encoded parameter string for the connection library.
 */
package com.sytenia.yimi.conn.init;

import com.wellara.conn.core.protocol.auth.AuthInfo;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.mechanism.http.CommonParamsManager;
import com.quavatro.cyvozo.seven.UrlCipher;

import xin.banana.function.Function;

public class SignedRequestEncoder implements Function<AuthInfo, String> {

    @Override
    public String apply(AuthInfo request) {
        final UrlCipher cipher = UrlCipher.getInstance();
        // The auth fields reach only checkUrl, whose result is not used. The returned string is
        // built from the common parameters JSON alone.
        cipher.checkUrl(AppContext.getContext(), request.uid, request.url, request.sessionId);
        String params = CommonParamsManager.getInstance().getParamsJson();
        params = cipher.transformUrl(params, "");
        return params;
    }
}
