/*
 * Gathers device, channel, network and login values into one CommonParams record and serves it in
 * three cached forms: a JSON string, HttpParams and a header map. buildParams fills the record
 * from DeviceConfig, ChannelManager, system settings and Wi-Fi info. Each method that changes the
 * record ends in updateCachedParams, so the three forms are regenerated from the same record. The
 * getters build lazily on first use, then fill in a missing uid from prefs and, except for the
 * header getters, pick up changed source info before returning. Login state lives both in the
 * record and in two shared preferences, and the record wins whenever it holds a usable value.
 */
package com.quavatro.cyvozo.mechanism.http;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.quavatro.cyvozo.autotrack.AutoTrackManager;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.base.utils.prefs.SharedPrefs;
import com.quavatro.cyvozo.network.utils.StringUtils;
import com.quavatro.cyvozo.common.util.TextCodec;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.config.ChannelManager;
import com.quavatro.cyvozo.mechanism.config.DeviceConfig;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.shuzilm.ShuzilmManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;
import com.quavatro.meelivevideo.utilities.SDKToolkit;

import java.nio.charset.Charset;
import java.util.Map;

import rx.Observable;

public class CommonParamsManager {

    /**
     * Called by refreshUid only when the uid moves to a different value that is neither empty nor
     * "0".
     */
    public interface SessionChangeListener {
        void onChanged();
    }

    /**
     * Lower-case hex alphabet, indexed in toHex by a nibble value from 0 to 15.
     */
    private static char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private final int blockSize = 8;
    /**
     * Persisted session and uid, with "" and 0 as defaults; getSession and getUid fall back to
     * them when the in-memory record has no usable value.
     */
    private static final SharedPrefs.StringPref SESSION_PREF = SharedPrefs.stringPref("yimi.session", "");
    private static final SharedPrefs.IntPref UID_PREF = SharedPrefs.intPref("yimi.uid", 0);

    /**
     * The single record all three cached forms come from; it is null until the first buildParams,
     * and any code that writes it must call updateCachedParams afterwards or the getters return
     * the old forms.
     */
    private CommonParams info;
    /**
     * The getters treat an empty JSON string or a null params or headers value as "never built"
     * and run buildParams.
     */
    private String cachedParamsJson;
    private HttpParams cachedHttpParams;
    private Map<String, String> cachedHeaders;

    private SessionChangeListener listener;

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and class
     * initialisation runs only once.
     */
    private static class InstanceHolder {
        private final static CommonParamsManager INSTANCE = new CommonParamsManager();
    }

    public static CommonParamsManager getInstance() {
        return CommonParamsManager.InstanceHolder.INSTANCE;
    }

    private CommonParamsManager() {
    }


    /**
     * Stores the login on the record if one exists and always in prefs, regenerates the caches,
     * then tells UserManager. A non-empty session with a uid above 0 counts as a login; anything
     * else, for example ("", 0) or a session with uid -1, takes the logout branch.
     */
    public void setLoginInfo(final String session, final int uid) {

        // Before the first build info is null, so the prefs written below are the only copy;
        // buildParams later reads them back through getUid and getSession.
        if (this.info != null) {
            this.info.sessionId = session;
            this.info.userId = String.valueOf(uid);
        }

        SESSION_PREF.set(session);
        UID_PREF.set(uid);
        updateCachedParams();

        if (!TextUtils.isEmpty(session) && uid > 0) { //login
            LoginResultModel m = new LoginResultModel();
            m.uid = uid;
            m.session = session;
            // UserManager is called inside doOnNext, so an exception from login or logout goes to
            // the subscriber's onError instead of being thrown out of this method.
            Observable.just(m).doOnNext(loginResult -> {
                UserManager.getInstance().login(m);
            }).subscribe(new DefaultSubscriber("notifyLogin"));

        } else { //logout
            Observable.just("").doOnNext(o -> {
                UserManager.getInstance().logout();
            }).subscribe(new DefaultSubscriber("notifyLogout"));
        }
    }

    /**
     * Creates the record if needed and overwrites each field from its current source. It is
     * synchronized on the manager, as are the header getters that may call it.
     */
    public synchronized void buildParams() {
        System.currentTimeMillis();
        if (info == null) {
            info = new CommonParams();
        }
        String AndroidID = Settings.Secure.getString(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        info.language = ChannelManager.getLicenceId();
        info.clientVersion = ChannelManager.getClientVersion();
        info.countryCode = ChannelManager.getChannelCode();
        info.userAgent = getUserAgent();
        // These three device values are stored reversed and hex-encoded through encodeReversed.
        info.eventId = encodeReversed(DeviceConfig.eventId);
        info.messageSessionId = encodeReversed(DeviceConfig.messageSessionId);
        info.deviceId = encodeReversed(DeviceConfig.deviceId);
        info.simIccId = DeviceConfig.simSerialNumber;
        info.sdkVersion = SDKToolkit.Version();
        info.appId = AndroidID;
        // For example, API level 29 gives "android_29".
        info.osVersion = "android_" + Integer.toString(Build.VERSION.SDK_INT);

        info.protocol = "8";
        info.cpuInfo = DeviceConfig.hardwareName;
        info.ramInfo = String.valueOf(DeviceConfig.totalMemory);
        info.smId = getSmid();
        info.oaId = getOaid();
        // getUid prefers a non-empty, non-zero info.userId over UID_PREF, so a rebuild keeps the
        // in-memory uid.
        info.userId = "" + getUid();
        info.sessionId = getSession();
        info.connectionType = Network.getConnectionType(DeviceConfig.networkInfo);

        // Each Wi-Fi helper calls getWifiInfo again, so the connection info is read twice here.
        info.mobileTerminalId = getWifiSsid();
        info.mtxId = getWifiBssid();
        info.logId = ServiceInfoManager.getInstance().getLogId();
        info.sourceInfo = AutoTrackManager.getInstance().getSourceInfo();
        updateCachedParams();

        System.currentTimeMillis();
    }

    /**
     * Building first guarantees info is non-null before the one field is replaced and the caches
     * are regenerated.
     */
    public void refreshSmid() {
        System.currentTimeMillis();
        if (info == null) {
            buildParams();
        }
        info.smId = getSmid();
        updateCachedParams();
    }

    /**
     * Same pattern as refreshSmid, for the OAID field.
     */
    public void refreshOaid() {
        System.currentTimeMillis();
        if (info == null) {
            buildParams();
        }
        info.oaId = getOaid();
        updateCachedParams();
    }

    /**
     * Reverses the characters, then hex-encodes the UTF-8 bytes: "ab1" becomes "1ba", whose bytes
     * 0x31 0x62 0x61 give "316261". A null or empty source yields "", because reverse returns ""
     * and toHex returns "" when there are no bytes.
     */
    public static String encodeReversed(String source) {
        return toHex(reverse(source).getBytes(Charset.forName("UTF-8")));
    }

    public static String reverse(String source) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        StringBuilder sb = new StringBuilder(source);
        sb = sb.reverse();
        return sb.toString();
    }


    /**
     * Writes two lower-case hex digits per byte, high nibble first. The byte widens to a signed
     * int, so 0xFE gives k = -2. k >>> 4 masked with 0x0F gives 0xF, and k & 0x0F gives 0xE, so
     * the output is "fe". Null or empty input returns "".
     */
    public static String toHex(byte[] b) {
        if (b == null || b.length == 0) return "";

        int len = b.length;
        char[] buf = new char[len * 2];
        for (int i = 0, j = 0, k; i < len; i++) {
            k = b[i];
            buf[j++] = HEX_DIGITS[k >>> 4 & 0x0F];
            buf[j++] = HEX_DIGITS[k & 0x0F];
        }
        return new String(buf);
    }

    /**
     * Calls refreshUid when the record's uid is "" or "0", so a login stored only in prefs reaches
     * the caches on the next getter call. It does nothing before the first build.
     */
    private void ensureUid() {
        if (info == null) {
            return;
        }

        if ("0".equals(info.userId) || TextUtils.isEmpty(info.userId)) {
            refreshUid();
        }
    }

    /**
     * Regenerates the caches only when AutoTrackManager's source info differs from the record, so
     * repeated getter calls with no change cost one comparison.
     */
    private void syncSourceInfo() {
        String sourceInfo = AutoTrackManager.getInstance().getSourceInfo();
        if (info != null && !TextUtils.equals(info.sourceInfo, sourceInfo)) {
            info.sourceInfo = sourceInfo;
            updateCachedParams();
        }
    }

    /**
     * Rereads uid and session through getUid and getSession. Because getUid prefers a non-zero
     * record value, a record already holding "42" keeps 42 whatever prefs say; the prefs value
     * wins only when the record holds "" or "0".
     */
    public void refreshUid() {
        System.currentTimeMillis();
        boolean hasChanged = false;
        if (info == null) {
            buildParams();
        }
        // buildParams always assigns info, so it is non-null from here on.
        String oldUserId = info.userId;
        info.userId = "" + getUid();
        info.sessionId = getSession();
        updateCachedParams();

        if (!TextUtils.isEmpty(info.userId) && !info.userId.equals(oldUserId)) {
            hasChanged = true;
        }
        // a uid of "0" means no user, so it is not reported as a change
        if ("0".equals(info.userId)) {
            hasChanged = false;
        }
        if (null != listener && hasChanged) {
            listener.onChanged();
        }
    }

    /**
     * ensureUid can regenerate the caches through refreshUid, so the caches may be rebuilt twice
     * in one call.
     */
    public void refreshServiceInfo() {
        System.currentTimeMillis();
        if (info == null) {
            buildParams();
        }

        info.logId = ServiceInfoManager.getInstance().getLogId();
        ensureUid();
        updateCachedParams();
    }

    /**
     * Does nothing before the first build.
     */
    public void updateCachedParams() {
        if (info == null) {
            return;
        }

        cachedParamsJson = info.toString();
        cachedHttpParams = info.toHttpParams();
        cachedHeaders = info.toMap();
    }

    /**
     * An empty cache means no build has run yet, so the full build runs first; then a missing uid
     * and changed source info are pulled in before the string is returned.
     */
    public String getParamsJson() {
        if (TextUtils.isEmpty(cachedParamsJson)) {
            buildParams();
        }
        ensureUid();
        syncSourceInfo();
        return cachedParamsJson;
    }

    /**
     * Runs the same steps as getParamsJson and returns the same cached string.
     */
    public String getParamsJsonCopy() {
        if (TextUtils.isEmpty(cachedParamsJson)) {
            buildParams();
        }
        ensureUid();
        syncSourceInfo();
        return cachedParamsJson;
    }

    /**
     * Same lazy build and catch-up as getParamsJson, returning the cached HttpParams;
     * RequestParams.buildAtomParamsUrl appends these values to request URLs.
     */
    public HttpParams getHttpParams() {
        if (cachedHttpParams == null) {
            buildParams();
        }

        ensureUid();
        syncSourceInfo();
        return cachedHttpParams;
    }



    /**
     * Fills in a missing uid but does not sync source info, so the headers keep the source info
     * from the last regeneration until another getter or a build runs.
     */
    public synchronized Map<String, String> getHeaders() {
        if (cachedHeaders == null) {
            buildParams();
        }
        ensureUid();
        return cachedHeaders;
    }

    /**
     * Same steps and the same cached map as getHeaders.
     */
    public synchronized Map<String, String> getHeadersCopy() {
        if (cachedHeaders == null) {
            buildParams();
        }
        ensureUid();
        return cachedHeaders;
    }

    /**
     * Removes every space from DeviceConfig.userAgent; if that throws, for example on a null user
     * agent, it logs the error and returns "".
     */
    public String getUserAgent() {
        String ua = "";
        try {
            ua = DeviceConfig.userAgent.replace(" ", "");
        } catch (Exception e) {
            AppLogger.log("getUa Error");
        }
        return ua;
    }

    /**
     * A record value of "" or "0" defers to prefs, whose default is 0; other values are parsed
     * with Integer.parseInt.
     */
    public int getUid() {
        if (info != null && !TextUtils.isEmpty(info.userId) && !"0".equals(info.userId)) {
            return Integer.parseInt(info.userId);
        }

        return UID_PREF.get();
    }


    /**
     * An empty session in the record defers to prefs, whose default is "".
     */
    public String getSession() {
        if(info != null && !TextUtils.isEmpty(info.sessionId)) {
            return info.sessionId;
        }

        return SESSION_PREF.get();
    }

    private String getSmid() {
        return ShuzilmManager.getInstance().fetchSmid();
    }

    private String getOaid() {
        return ShuzilmManager.getInstance().getOaid();
    }

    private String getWifiSsid() {
        String[] wifiSsid = getWifiInfo();
        return (wifiSsid != null && wifiSsid.length >= 2) ? wifiSsid[0] : "";
    }

    private String getWifiBssid() {
        String[] wifiBssid = getWifiInfo();
        return (wifiBssid != null && wifiBssid.length >= 2) ? wifiBssid[1] : "";
    }

    /**
     * 0. encoded ssid
     * 1. bssid without ':'
     */
    private static String[] getWifiInfo() {
        // Declared outside the try so that a failure after the SSID was encoded still returns what
        // was computed; any Throwable, including one from a missing WifiManager, yields the
        // partial or empty pair.
        String ssidCode = "";
        String bssid = "";
        try {
            WifiManager wm = AppContext.getWifiManager();
            WifiInfo wifiInfo = wm.getConnectionInfo();
            if (wifiInfo == null) {
                return new String[]{"", ""};
            }
            String ssid = wifiInfo.getSSID();
            String rawBssid = wifiInfo.getBSSID();
            // The SSID is sent only as its bytes encoded by TextCodec.encodeBytes.
            ssidCode = StringUtils.isEmpty(ssid) ? "" : TextCodec.encodeBytes(ssid.getBytes());
            // A BSSID without a colon counts as absent; "aa:bb:cc:dd:ee:ff" becomes
            // "aabbccddeeff".
            bssid = (StringUtils.isEmpty(rawBssid) || !rawBssid.contains(":")) ? "" : rawBssid.replaceAll(":", "");
            return new String[]{ssidCode, bssid};
        } catch (Throwable throwable) {
            return new String[]{ssidCode, bssid};
        }
    }
}
