/*
 * Wires tracking into app startup. The tracker starts synchronously; auto-track and the heartbeat
 * start on a later main-loop turn; and a user-state listener rebuilds the auto-track config on
 * login and logout. autoTrackConfig builds a new config each call from the package name, channel,
 * user, device and service-info URLs.
 */
package com.quavatro.inke.base.track;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.quavatro.cyvozo.autotrack.AutoTrackConfig;
import com.quavatro.cyvozo.autotrack.AutoTrackManager;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.mechanism.config.ChannelManager;
import com.quavatro.cyvozo.mechanism.config.DeviceConfig;
import com.quavatro.cyvozo.mechanism.shuzilm.ShuzilmManager;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.mechanism.user.UserStateAdapter;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;
import com.sytenia.yimi.track.HeartbeatTracker;

/**
 * Starts tracking from Application.onCreate: the tracker at once; auto-track and the network
 * heartbeat once onCreate has returned (posted to the main thread), because the auto-track config
 * reads the service-info URLs whose environment the components set up in their create hooks.
 */
public final class TrackInitializer {
    private TrackInitializer() {
    }

    public static void init(Application app) {
        Trackers.init();
        // Posting, rather than running inline, waits until the current main-thread message has
        // finished; even if init is called off the main thread, this block still runs on it.
        new Handler(Looper.getMainLooper()).post(() -> {
            AutoTrackManager.getInstance().initAutoTrack(app, autoTrackConfig(app));
            HeartbeatTracker.getInstance().start(true);
        });
        // The auto-track uid follows login and logout.
        UserManager.getInstance().addListener(new UserStateAdapter() {
            @Override
            public void onLogin() {
                // A fresh config is built, so the new uid and every other field are read again at
                // login time.
                AutoTrackManager.getInstance().refreshAutoTrackConfig(autoTrackConfig(app));
            }

            @Override
            public void onLogout() {
                // Logout rebuilds the config the same way, so the uid read then replaces the
                // logged-in one.
                AutoTrackManager.getInstance().refreshAutoTrackConfig(autoTrackConfig(app));
            }
        });
    }

    /**
     * Every value is read at call time; nothing is cached between calls.
     */
    private static AutoTrackConfig autoTrackConfig(Application app) {
        AutoTrackConfig config = new AutoTrackConfig();
        config.appid = app.getPackageName();
        config.cv = ChannelManager.getClientVersion();
        config.lc = ChannelManager.getLicenceId();
        config.cc = ChannelManager.getChannelCode();
        // The uid is turned into text with String.valueOf when the config is built.
        config.uid = String.valueOf(UserManager.getInstance().getUid());
        config.devi = DeviceConfig.deviceId;
        config.smid = ShuzilmManager.getInstance().getSmid();
        // Looked up by key from ServiceInfoManager; these lookups are why the first call waits for
        // the posted block.
        config.uploadUrl = ServiceInfoManager.getInstance().getConfigValue("CLIENT_LOG_UPLOAD");
        config.configUrl = ServiceInfoManager.getInstance().getConfigValue("AUTOTRACK_CONFIG");
        config.debuggable = AppContext.isDebug();
        return config;
    }
}
