/*
 * Looks up each stream URL's host on a background thread, so that a later open finds the name
 * already resolved. The caller is never blocked and gets no result, and the one shared instance
 * holds no state.
 */
package com.quavatro.meelivevideo.utilities;

import android.net.Uri;
import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Warms the DNS cache for stream hosts ahead of the open, on a background thread.
 */
public class FastServerSelector {
    private static final FastServerSelector INSTANCE = new FastServerSelector();

    public static FastServerSelector getInstance() {
        return INSTANCE;
    }

    public void preloadLiveStream(String[] urls) {
        new Thread(() -> {
            for (String url : urls) {
                // A relative or opaque URL has no host, so it is skipped rather than looked up.
                String host = Uri.parse(url).getHost();
                if (host == null) {
                    continue;
                }
                try {
                    InetAddress.getByName(host);
                } catch (UnknownHostException e) {
                    // A failed lookup is only logged, and the loop goes on to the next URL.
                    Log.w("FastServerSelector", "unresolved host " + host);
                }
            }
        }, "StreamPreload").start();
    }
}
