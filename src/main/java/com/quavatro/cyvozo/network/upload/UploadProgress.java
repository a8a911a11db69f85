/*
 * Immutable progress snapshot; getMessage gives e.g. "500/1000".
 */
package com.quavatro.cyvozo.network.upload;

/**
 * Bytes of a file sent so far.
 */
public class UploadProgress {
    public final long sent;
    public final long total;

    public UploadProgress(long sent, long total) {
        this.sent = sent;
        this.total = total;
    }

    public String getMessage() {
        return sent + "/" + total;
    }
}
