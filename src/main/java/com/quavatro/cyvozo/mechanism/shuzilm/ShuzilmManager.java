/*
 * Gets and caches two device identifiers, smid and oaid, from the cn.shuzilm.core.Main SDK. init
 * must run on the main thread. It opens the preferences, starts the SDK, seeds smid from
 * SharedPrefs and then polls every 10 s, stopping once smid is known. A successful query updates
 * the static field, DeviceConfig, the autotrack config and storage, and notifies listeners. Every
 * callback sends a TrackBasicSmidQuery event. initOaid polls the same way for oaid, which is kept
 * only in memory. getSmid and fetchSmid read memory first and then storage, and fetchSmid can also
 * fall back to a stored device_id.
 */
package com.quavatro.cyvozo.mechanism.shuzilm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import cn.shuzilm.core.Main;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.autotrack.AutoTrackConfig;
import com.quavatro.cyvozo.autotrack.AutoTrackManager;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.base.utils.android.Networks;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.network.utils.StringUtils;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.config.ChannelManager;
import com.quavatro.cyvozo.mechanism.config.DeviceConfig;
import com.quavatro.cyvozo.mechanism.http.CommonParamsManager;
import com.quavatro.cyvozo.base.utils.prefs.SharedPrefs;
import com.quavatro.cyvozo.mechanism.track.Trackers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import rx.Subscription;

public class ShuzilmManager {
    public static final String LOG_TAG = "a";
    private static SharedPreferences prefs;
    /**
     * The identifiers are static, so every caller shares them, and they hold "" until a value is
     * found.
     */
    private static String smid = "";
    private static String oaid = "";

    /**
     * querySmid notifies these listeners, looked up by key, each time a non-empty smid arrives.
     */
    private HashMap<String, SmidListener> smidListeners = new HashMap<>();
    private Subscription smidTask = null;
    private Subscription oaidTask = null;

    public interface SmidListener {
        void onSmidReceived(String smid);
    }

    private static final class SingletonHolder {
        private static final ShuzilmManager INSTANCE = new ShuzilmManager();
    }

    public static ShuzilmManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init(final Context context) {
        try {
            // The exception is caught below, so calling init off the main thread only prints a
            // stack trace and starts neither the SDK nor polling.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                throw new IllegalStateException("Shuzilm must init in main thread!!");
            }
            prefs = getPrefs(context);
            Main.init(context,
                    "YOUR_SHUZILM_API_KEY");

            //优先从本地取SMID
            String legacySmid = loadSmid();
            if (!StringUtils.isEmpty(legacySmid)) {
                smid = legacySmid;
            }

            //SDK初始化后10s定时查询SMID，拿到后停止定时任务
            smidTask = RxExecutors.Computation.schedulePeriodically((Runnable) () -> {
                if (TextUtils.isEmpty(smid)) {
                    AppLogger.info("Legacy no SMID, query start.");
                    if(Networks.isConnected()) {
                        querySmid(context);
                    }
                } else {
                    AppLogger.info("Legacy has SMID.");
                    if (smidTask != null) {
                        smidTask.unsubscribe();
                        smidTask = null;
                    }
                }
            }, 0, 10000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void querySmid(Context context) {
        try {
            TrackBasicSmidQuery trackBasicSmidQuery = new TrackBasicSmidQuery();
            trackBasicSmidQuery.start_timestamp = "" + System.currentTimeMillis();
            // A new query starts on every tick while smid is empty; polling stops on the tick
            // after a callback stores a non-empty value.
            Main.getQueryID(context, ChannelManager.getChannelCode(), "", 1,
                    smid -> {
                        trackBasicSmidQuery.end_timestamp = "" + System.currentTimeMillis();
                        trackBasicSmidQuery.smid = smid;
                        AppLogger.info("Legacy SMID returned [" + smid + "]");
                        if (!StringUtils.isEmpty(smid)) {
                            // The lambda parameter hides the static field, so this.smid is what
                            // updates the shared value.
                            this.smid = smid;
                            DeviceConfig.smid = smid;
                            //写入Autotrack Config
                            updateAutoTrackSmid(smid);
                            //写入sharedpreference
                            saveSmid(smid);
                            //通知listener
                            Iterator<String> iterator = smidListeners.keySet().iterator();
                            while (iterator.hasNext()) {
                                smidListeners.get(iterator.next()).onSmidReceived(smid);
                            }
                        }

                        //通知服务器
                        Trackers.sendTrackData(trackBasicSmidQuery);
                    });
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void updateAutoTrackSmid(String smid) {
        AutoTrackConfig config = AutoTrackManager.getInstance().getAutoTrackConfig();
        config.smid = smid;
        AutoTrackManager.getInstance().refreshAutoTrackConfig(config);
    }

    private static SharedPreferences getPrefs(Context context) {
        // The preferences file is "<package>_dna".
        return context.getSharedPreferences(context.getPackageName() + "_dna", Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when prefs is null or has no "device_id" entry.
     */
    private static String readDeviceId(SharedPreferences prefs) {
        if (prefs == null) {
            return "";
        }
        return prefs.getString("device_id", "");
    }

    private static void saveSmid(String smid) {
        SharedPrefs.getInstance().putString("PHONE_SMID", smid);
        SharedPrefs.getInstance().commit();
        // Common parameters are refreshed only after the new value is stored.
        CommonParamsManager.getInstance().refreshSmid();
    }

    public static String loadSmid() {
        return SharedPrefs.getInstance().getString("PHONE_SMID", "");
    }

    /**
     * 取出手机的设备id
     */
    public String getSmid() {
        if (!StringUtils.isEmpty(smid)) {
            return smid;
        }

        //优先从本地取SMID
        String legacySmid = loadSmid();
        if (!StringUtils.isEmpty(legacySmid)) {
            smid = legacySmid;
            return smid;
        }

        return "";
    }

    public String fetchSmid() {
        if (!StringUtils.isEmpty(smid)) {
            return smid;
        }

        //优先从本地取SMID
        String legacySmid = loadSmid();
        if (!StringUtils.isEmpty(legacySmid)) {
            smid = legacySmid;
            return smid;
        }

        //初始化第三方SMID
        if (prefs == null) {
            prefs = getPrefs(AppContext.getContext());
        }
        String deviceId = readDeviceId(prefs);
        if (StringUtils.isEmpty(deviceId)) {
            return "";
        }

        // The device_id value is adopted as smid and saved, so later getSmid calls return it.
        smid = deviceId;

        //写入Sharedpreference
        saveSmid(smid);

        return smid;
    }

    public void initOaid(final Context context) {
        // Unlike init, this has no main-thread or network check; the SDK is asked again every 10 s
        // until a non-empty id arrives, and the next tick stops the task.
        oaidTask = RxExecutors.Computation.schedulePeriodically((Runnable) () -> {
            if (StringUtils.isEmpty(oaid)) {
                Main.getOpenAnmsID(context, id -> {
                    if (!StringUtils.isEmpty(id)) {
                        oaid = id;
                        AppLogger.info("ShuzilmManager", "oaid = " + oaid);
                        CommonParamsManager.getInstance().refreshOaid();
                    }
                });
            } else if (oaidTask != null) {
                oaidTask.unsubscribe();
                oaidTask = null;
            }
        }, 0, 10000, TimeUnit.MILLISECONDS);
    }

    public String getOaid() {
        return oaid;
    }
}
