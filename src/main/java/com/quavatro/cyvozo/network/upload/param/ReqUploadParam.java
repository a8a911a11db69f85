/*
 * Describes one upload; UploadManager copies the headers onto the request in insertion order.
 */
package com.quavatro.cyvozo.network.upload.param;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A file to upload to a URL, with the HTTP method (POST when unset) and extra headers.
 */
public class ReqUploadParam {
    public final String url;
    public final File file;
    public String method;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public ReqUploadParam(String url, File file) {
        this.url = url;
        this.file = file;
    }

    /**
     * Adds to the existing headers; a repeated name keeps its first position but takes the new
     * value.
     */
    public ReqUploadParam headers(Map<String, String> headers) {
        this.headers.putAll(headers);
        return this;
    }
}
