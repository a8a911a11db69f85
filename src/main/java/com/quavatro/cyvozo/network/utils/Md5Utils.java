/*
 * Computes MD5 digests of strings or byte arrays and renders the 16 digest bytes as a 32-character
 * lowercase hex string; the string overload delegates to the byte overload.
 */
package com.quavatro.cyvozo.network.utils;

import android.text.TextUtils;

import java.security.MessageDigest;

@Deprecated
public class Md5Utils {

    private static char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    @Deprecated
    public static String md5(String s) {
        
        // Null and empty input return an empty string, not the digest of zero bytes.
        if (TextUtils.isEmpty(s)) {
            return "";
        }

        return md5(s.getBytes());
    }
    
    @Deprecated
    public static String md5(byte[] bytes) {
        // Stays null if the digest cannot be computed, so callers can receive null.
        String ret = null;

        try {
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            md5Digest.update(bytes);
            byte[] md5Byte = md5Digest.digest();
            ret = toHexString(md5Byte);

        }
        catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        return ret;
    }

    private static String toHexString(byte[] md5Byte) {
        final int cnt = md5Byte.length;
        final char[] ch = new char[cnt * 2];

        int k = 0, off = 0;
        for (int i = 0; i < cnt; i++) {
            // Example: byte -85 widens to 0xFFFFFFAB; >>> 4 then & 0xF gives 10, so 'a', and the
            // low nibble 11 gives 'b'.
            ch[k++] = HEX_DIGITS[md5Byte[off] >>> 4 & 0xF];
            ch[k++] = HEX_DIGITS[md5Byte[off] & 0xF];
            off ++;
        }

        return new String(ch);
    }

}
