/*
 * Builds request URLs by adding a session parameter string and optional extra parameters to a base
 * URL. It marks https URLs with ast=1 and passes the result through SecretManager.convert to get
 * the signed form.
 */
package com.sytenia.yimi.url;

import android.text.TextUtils;

import com.quavatro.cyvozo.mechanism.http.HttpUtils;
import com.quavatro.cyvozo.mechanism.secret.SecretManager;

import java.util.Iterator;
import java.util.Map;

public class HttpUrlBuilder {
    /**
     * 拼接参数后获取安全过的url
     */
    public static String buildSignedUrlWithParams(String baseUrl, Map<String, ?> filterKeySet, String sessionPar) {
        StringBuilder builder = buildBaseUrl(baseUrl, sessionPar);
        appendParams(builder, filterKeySet);
        return SecretManager.getInstance().convert(builder.toString());
    }

    private static void appendParams(StringBuilder param, Map<String, ?> filterKeySet) {
        if (filterKeySet != null) {
            // Keys and values are appended as they are, via String.valueOf, with no URL encoding,
            // so a null value becomes the text null. They follow any &ast=1 added by buildBaseUrl,
            // in the map's key iteration order.
            for (Iterator<String> iterator = filterKeySet.keySet().iterator(); iterator.hasNext(); ) {
                String key = iterator.next();
                Object value = filterKeySet.get(key);
                param.append("&").append(key).append("=").append(String.valueOf(value));
            }
        }
    }

    /**
     * 获取安全过的url.
     */
    public static String buildSignedUrl(String baseUrl, String sessionPar) {
        StringBuilder builder = buildBaseUrl(baseUrl, sessionPar);
        return SecretManager.getInstance().convert(builder.toString());
    }

    private static StringBuilder buildBaseUrl(String baseUrl, String sessionPar) {
        StringBuilder builder = new StringBuilder(baseUrl);
        // Example: base a/b with session &s=1 becomes a/b?s=1, and base a/b?x=2 becomes
        // a/b?x=2&s=1. The leading & is dropped from the session string so no ?& or && appears
        // there.
        if (!baseUrl.contains("?")) {
            builder.append("?");
        }

        if (!TextUtils.isEmpty(sessionPar)) {

            if (sessionPar.startsWith("&")) {
                sessionPar = sessionPar.substring(1, sessionPar.length());
            }

            int pos = builder.length();
            if (TextUtils.equals(builder.substring(pos - 1, pos), "?")) {
                builder.append(sessionPar);
            } else {
                builder.append("&").append(sessionPar);
            }
        }

        // ast=1 always gets a leading &, so an https base with no query and no session ends in
        // ?&ast=1.
        if (HttpUtils.isHttpsUrl(baseUrl)) {
            builder.append("&ast=1");
        }
        return builder;
    }
}
