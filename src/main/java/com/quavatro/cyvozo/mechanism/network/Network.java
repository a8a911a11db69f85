/*
 * Reads the active network from ConnectivityManager and derives a type code, a connection name and
 * an availability flag; a missing service or no active network counts the same as being offline.
 */
package com.quavatro.cyvozo.mechanism.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The active network: its type, the connection name sent as "conn", and whether it is up.
 */
public class Network {
    public static final int NETWORK_NONE = -1;

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * ConnectivityManager's TYPE_ of the active network, or NETWORK_NONE.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is still connecting also gives NETWORK_NONE, since only a
        // connected one counts.
        return info != null && info.isConnected() ? info.getType() : NETWORK_NONE;
    }

    /**
     * "wifi", "mobile", "other", or "unknown" with no network.
     */
    public static String getConnectionType(NetworkInfo info) {
        if (info == null || !info.isConnected()) {
            return "unknown";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                // Any other connected type, such as ethernet or bluetooth, falls here.
                return "other";
        }
    }

    public static boolean isMobileNetwork(NetworkInfo info) {
        // Tests the type only, so mobile info that is not connected still returns true.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }
}
