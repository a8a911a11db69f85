/*
 * Appends the shared auto-track parameters to a URL's query. withAtom reads the current
 * AutoTrackConfig from AutoTrackManager on every call, so a changed field reaches the very next
 * request. It then adds a connection code that networkType derives from the active network. init
 * supplies the context that networkType hands to Network.getActiveNetworkInfo, so init must run
 * before the first request.
 */
package com.quavatro.cyvozo.autotrack.track;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.quavatro.cyvozo.autotrack.AutoTrackConfig;
import com.quavatro.cyvozo.autotrack.AutoTrackConstants;
import com.quavatro.cyvozo.autotrack.AutoTrackManager;
import com.quavatro.cyvozo.mechanism.network.Network;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * The atom: the common parameters that every auto-track request carries in its query, read from
 * the current config (so a refreshed uid or smid goes out at once) plus the network type.
 */
public class TrackAtomManager {
    private static final TrackAtomManager sInstance = new TrackAtomManager();

    /**
     * Holds the application context only, so no activity is kept alive. volatile, so the value set
     * by init is seen on the auto-track worker thread.
     */
    private volatile Context mContext;

    private TrackAtomManager() {
    }

    public static TrackAtomManager getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public String withAtom(String url) {
        AutoTrackConfig config = AutoTrackManager.getInstance().getAutoTrackConfig();
        // LinkedHashMap keeps the insertion order, so the query lists these keys in this order. A
        // later put with an existing key replaces the value but keeps the key's first position.
        Map<String, String> atom = new LinkedHashMap<>();
        atom.put("appid", config.appid);
        atom.put("biz", config.biz);
        atom.put("cv", config.cv);
        atom.put("lc", config.lc);
        atom.put("uid", config.uid);
        atom.put("cc", config.cc);
        atom.put("devi", config.devi);
        atom.put("smid", config.smid);
        atom.put("conn", String.valueOf(networkType()));
        if (config.extras != null) {
            // Extras go in last, so an extra with a fixed key such as "uid" replaces the config
            // value while keeping uid's place in the query.
            atom.putAll(config.extras);
        }
        // HttpUrl.get throws IllegalArgumentException for a URL it cannot parse. addQueryParameter
        // encodes and appends, so a key already in the URL appears twice rather than being
        // replaced. A null config field still adds its key, with no value.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> entry : atom.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    /**
     * Returns NONE when there is no network or it is not connected, WIFI for Wi-Fi, and WIRED for
     * Ethernet. Mobile networks go to the subtype check, and any other type gives UNKNOWN.
     */
    private int networkType() {
        NetworkInfo info = Network.getActiveNetworkInfo(mContext);
        if (info == null || !info.isConnected()) {
            return AutoTrackConstants.NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return AutoTrackConstants.WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return AutoTrackConstants.WIRED;
            case ConnectivityManager.TYPE_MOBILE:
                // Only the five listed old subtypes count as TYPE_2G. Every other mobile subtype,
                // LTE included, is reported as TYPE_3G.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return AutoTrackConstants.TYPE_2G;
                    default:
                        return AutoTrackConstants.TYPE_3G;
                }
            default:
                return AutoTrackConstants.UNKNOWN;
        }
    }
}
