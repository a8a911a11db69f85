/*
 * Stand-in for the native URL/key cipher library (libseven). Nothing is ciphered or decoded: each
 * call hands its data back unchanged, and a check accepts.
 */
package com.quavatro.cyvozo.seven;

import android.content.Context;

public class Secret {

    public String encryUrl(String url, String extra) {
        return url;
    }

    public String preencryUrl(String url, String extra) {
        return url;
    }

    public String r(String url, String signature) {
        return url;
    }

    public String wv(String time, String url, String signature, String key) {
        return url;
    }

    public String encryUAC(String key, byte[] data) {
        return key;
    }

    public boolean q(Context context, long time, String url, String signature) {
        return true;
    }
}
