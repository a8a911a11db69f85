/*
 * Wraps Codec encoding for strings, byte arrays, streams and files, logging failures instead of
 * throwing them. The one exception is that opening a file can throw.
 */
package com.quavatro.cyvozo.common.util;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.codec.Codec;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.network.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TextCodec {

    public static String encode(String s) {
        // Input that StringUtils treats as empty yields "" without calling Codec.
        if (StringUtils.isEmpty(s)) {
            return "";
        }
        // getBytes uses the platform default charset.
        return encodeBytes(s.getBytes());
    }

    public static String encodeBytes(byte[] bytes) {
        try {
            return Codec.encode(bytes);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            // A Codec failure yields null here, unlike readText, which falls back to an empty
            // string.
            return null;
        }
    }

    public static String readText(InputStream in) {
        String ret = "";
        try {
            ret = Codec.encode(in);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Non-empty output is trimmed of surrounding whitespace.
        if (!TextUtils.isEmpty(ret)) {
            return ret.trim();
        }
        return ret;
    }

    public static String readFile(File file) throws IOException {
        FileInputStream ins = null;
        try {
            // A missing file throws FileNotFoundException here, before readText runs.
            ins = new FileInputStream(file);
            return readText(ins);
        } finally {
            IoUtils.close(ins);
        }
    }
}
