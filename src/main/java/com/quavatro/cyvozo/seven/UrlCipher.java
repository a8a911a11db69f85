/*
 * A lazily created singleton that forwards URL encryption, checking, transforming and signing to
 * one shared Secret instance. Only the two encrypt methods add fallbacks for null or empty
 * results.
 */
package com.quavatro.cyvozo.seven;

import android.content.Context;

public class UrlCipher {
    private static UrlCipher instance = null;
    private static final Secret secret = new Secret();

    public static synchronized UrlCipher getInstance() {
        if (instance == null) {
            instance = new UrlCipher();
        }
        return instance;
    }

    private UrlCipher() {
    }

    /**
     * A null url yields an empty string, and a null or empty result from secret falls back to the
     * unchanged url.
     */
    public String encryptUrl(String url) {
        if (url == null)
            return "";

        String encryUrl = secret.encryUrl(url, "");
        if (encryUrl == null || encryUrl.length() == 0)
            return url;
        else
            return encryUrl;
    }

    public String encryptPreUrl(String url) {
        // Uses the same fallback as encryptUrl, but url reaches secret without the null-to-empty
        // step.
        String encryUrl = secret.preencryUrl(url, "");
        if (encryUrl == null || encryUrl.length() == 0)
            return url;
        else
            return encryUrl;
    }

    public boolean checkUrl(Context context, long time, String url, String signature) {
        return secret.q(context, time, url, signature);
    }

    public String transformUrl(String url, String signature) {
        return secret.r(url, signature);
    }

    public String signUrl(long time, String url, String signature, String key) {
        // The time goes in as its decimal text, so 1500 becomes "1500".
        return secret.wv("" + time, url, signature, key);
    }
}
