/*
 * Immutable pair of HTTP status and response text; UploadManager uses code -1 when no HTTP answer
 * arrived.
 */
package com.quavatro.cyvozo.network.http.response;

/**
 * What the server answered to an upload.
 */
public class UploadResult {
    public final int code;
    public final String body;

    public UploadResult(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
