/*
 * Sets up the app-wide Tracker. init registers the context and installs a trace-id generator. A
 * single Tracker is built lazily on first use, with TrackDataUploader as its sender and a
 * TrackDataFiller fed by the suppliers below. Each supplier reads the current path, user id, log
 * id or signature whenever it is asked. sendTrackData is the guarded entry point that hands
 * objects to that Tracker.
 */
package com.quavatro.cyvozo.mechanism.track;

import android.util.Log;

import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.network.utils.Md5Utils;
import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.config.ChannelManager;
import com.quavatro.cyvozo.mechanism.config.DeviceConfig;
import com.quavatro.cyvozo.mechanism.path.PathManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.seven.UrlCipher;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;
import com.quavatro.inke.base.track.TraceIdSupplier;
import com.quavatro.inke.base.track.TrackData;
import com.quavatro.inke.base.track.TrackDataFiller;
import com.quavatro.inke.base.track.Tracker;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.functions.Func1;

public class Trackers implements ProguardKeep {

    private Trackers() {
    }

    public static void init() {
        Tracker.init(AppContext.getContext());
        TraceIdSupplier.set(new TraceIdSupplier.Generator() {
            @Override
            public String generate() {
                // middle 16 chars of the version hash followed by middle 16 chars of a random UUID hash
                String ver = Md5Utils.md5(ChannelManager.getClientVersion());
                String uuid = Md5Utils.md5(UUID.randomUUID().toString());
                // substring(8, 24) needs each hash to be at least 24 characters. The first half is
                // fixed for a given client version, while the second half changes with every call
                // because the UUID is random.
                return ver.substring(8, 24) + uuid.substring(8, 24);
            }
        });

        // Runs after set, so the refresh uses the generator just installed.
        TraceIdSupplier.refresh();
    }

    public static final Supplier<String> pathSupplier = new Supplier<String>() {
        public
        @Override
        String get() {
            return PathManager.getInstance().getCurrentPath();
        }
    };

    public static final Supplier<Integer> uidSupplier = new Supplier<Integer>() {
        public
        @Override
        Integer get() {
            return UserManager.getInstance().getUid();
        }
    };

    public static final Supplier<String> logIdSupplier = new Supplier<String>() {
        public
        @Override
        String get() {
            return ServiceInfoManager.getInstance().getLogId();
        }
    };

    /**
     * Builds the signature from the record's timestamp, user id and session with
     * DeviceConfig.chkKey. when must hold a decimal long, or parseLong throws
     * NumberFormatException.
     */
    public static final Func1<TrackData, String> chkSupplier = new Func1<TrackData, String>() {
        @Override
        public String call(TrackData trackData) {
            return UrlCipher.getInstance().signUrl(Long.parseLong(trackData.when),
                    trackData.userId, trackData.session, DeviceConfig.chkKey);
        }
    };

    /**
     * memoize builds the Tracker once, on the first get, and the synchronized wrapper makes get
     * calls run one at a time. The first argument is 15 seconds converted to 15000 ms.
     */
    private static final Supplier<Tracker> trackerSupplier = Suppliers.synchronizedSupplier(
            Suppliers.memoize(new Supplier<Tracker>() {
                public
                @Override
                Tracker get() {
                    return new Tracker(TimeUnit.SECONDS.toMillis(15), new TrackDataUploader(),
                            new TrackDataFiller(pathSupplier, uidSupplier, logIdSupplier, chkSupplier)
                    );
                }
            })
    );

    public static Tracker getTracker() {
        return trackerSupplier.get();
    }

    /**
     * Only the test-server check applies here, not stress test. Any Throwable from getting the
     * tracker or tracking is logged at debug level and swallowed, so callers never see it.
     */
    public static void sendTrackData(Object track) {
        if (ChannelManager.isTestServer()) {
            return;
        }

        try {
            trackerSupplier.get().track(track);
        } catch (Throwable e) {
            AppLogger.d("Trackers.sendTrackData e: " + Log.getStackTraceString(e));
        }
    }
}
