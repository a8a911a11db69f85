/*
 * Builds a query URL from a base URL and any number of parameter maps. Each call to create returns
 * a fresh instance, and buildUrl keeps all its state in a local buffer.
 */
package com.quavatro.cyvozo.network.builder;

import android.net.Uri;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class UrlComposer {

    public static synchronized UrlComposer create() {
        return new UrlComposer();
    }

    /**
     * Appends the non-null values of the given maps to the url as encoded query parameters.
     */
    public String buildUrl(String url, Map<String, Object>... urlProtocol) {

        // Null or empty input throws IllegalAccessError. It is an Error, so a catch of Exception
        // will not stop it.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalAccessError("URL为空");
        }

        final StringBuffer urlBuffer = new StringBuffer();

        // A URL that already has query parameters gets "&". Otherwise "?" is added unless the URL
        // already ends with it. With no parameters to add, the result therefore ends in "?" or
        // "&".
        if (!TextUtils.isEmpty(url) && Uri.parse(url)
                .getQueryParameterNames()
                .size() != 0) {
            urlBuffer.append(url + "&");
        } else {
            if (url.charAt(url.length() - 1) != '?') {
                urlBuffer.append(url + "?");
            } else {
                urlBuffer.append(url);
            }
        }

        if (null != urlProtocol) {
            for (final Map<String, Object> protocol : urlProtocol) {
                if (protocol != null && protocol.size() > 0) {
                    for (final Map.Entry<String, Object> e : protocol.entrySet()) {
                        // Null values are skipped entirely, so no bare "key=" appears.
                        if (e.getValue() == null) {
                            continue;
                        }
                        String key = e.getKey();
                        String value = e.getValue().toString();

                        // A separator is added only when the buffer does not already end in "?" or
                        // "&". This prevents doubled separators after the base URL.
                        if (urlBuffer.lastIndexOf("?") != urlBuffer.length() - 1
                                && urlBuffer.lastIndexOf("&") != urlBuffer.length() - 1) {
                            urlBuffer.append("&");
                        }

                        try {
                            urlBuffer.append(key + "=" + URLEncoder.encode(value, "UTF-8"));
                        } catch (UnsupportedEncodingException e1) {
                            ThrowableExtension.printStackTrace(e1);
                        }
                    }
                }
            }
        }
        return urlBuffer.toString();
    }
}
