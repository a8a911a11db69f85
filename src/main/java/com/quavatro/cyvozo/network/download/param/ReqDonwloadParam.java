/*
 * Fixes the source URL at construction and leaves the file name and folder as mutable fields, null
 * until set.
 */
package com.quavatro.cyvozo.network.download.param;

/**
 * A file to download from a URL into folder/fileName.
 */
public class ReqDonwloadParam {
    public final String url;
    public String fileName;
    public String folder;

    public ReqDonwloadParam(String url) {
        this.url = url;
    }
}
