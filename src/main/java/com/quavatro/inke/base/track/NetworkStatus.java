/*
 * Reports the connection type using the context saved by Tracker.init.
 */
package com.quavatro.inke.base.track;

import android.content.Context;
import android.net.ConnectivityManager;

import com.quavatro.cyvozo.mechanism.network.Network;

public final class NetworkStatus {
    private NetworkStatus() {
    }

    /**
     * True when the active network is Wi-Fi; false before Tracker.init or with no network.
     */
    public static boolean isWifi() {
        // The volatile context is read once into a local, so the null check and the lookup use the
        // same value.
        Context ctx = TrackEnvironment.context;
        if (ctx == null) {
            return false;
        }
        return Network.getNetworkType(ctx) == ConnectivityManager.TYPE_WIFI;
    }
}
