/*
 * Adds a single Content-Encoding: gzip header to InkeDefaultURLBuilder's setup; nothing here
 * compresses the body, and the parent's atom params stay as they were.
 */
package com.quavatro.cyvozo.mechanism.track;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;

import java.util.LinkedHashMap;

/**
 * Builds the client log upload: the common URL and params, with a header saying that the body is
 * gzip.
 */
public class TrackUrlBuilder extends InkeDefaultURLBuilder {

    public TrackUrlBuilder() {
        LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        headers.put("Content-Encoding", "gzip");
        setAtomHeaderMap(headers);
    }
}
