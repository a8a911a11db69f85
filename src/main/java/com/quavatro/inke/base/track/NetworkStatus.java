package com.quavatro.inke.base.track;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkStatus {
    private NetworkStatus() {
    }

    /**
     * True when the active network is Wi-Fi; false before Tracker.init or with no network.
     */
    public static boolean isWifi() {
        Context ctx = TrackEnvironment.context;
        if (ctx == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
