package com.sytenia.yimi.conn.init;

import com.wellara.conn.core.feature.sign.SignParams;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.mechanism.http.CommonParamsManager;
import com.quavatro.cyvozo.seven.UrlCipher;

import xin.banana.function.Function;

public class SignedRequestEncoder implements Function<SignParams, String> {

    @Override
    public String apply(SignParams request) {
        final UrlCipher cipher = UrlCipher.getInstance();
        cipher.checkUrl(AppContext.getContext(), request.url, request.uid, request.sessionId);
        String params = CommonParamsManager.getInstance().getParamsJson();
        params = cipher.transformUrl(params, "");
        return params;
    }
}
