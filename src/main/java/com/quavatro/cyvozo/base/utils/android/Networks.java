/*
 * Reports whether the active network is connected, using the process context from AppContext.
 */
package com.quavatro.cyvozo.base.utils.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quavatro.cyvozo.base.utils.AppContext;

public final class Networks {
    private Networks() {
    }

    public static boolean isConnected() {
        // AppContext must be set before the first call.
        ConnectivityManager cm = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the absence of an active network both count as not
        // connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
