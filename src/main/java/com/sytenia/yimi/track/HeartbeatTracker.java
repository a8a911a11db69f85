/*
 * Reports the device's network type about once a minute as a basic heartbeat event. start
 * schedules HeartbeatTask on the Rx computation scheduler, and the task posts message 1 to a
 * main-looper handler, which calls reportState on the main thread. The one shared instance comes
 * from the lazy holder class. The static lastNetState is the only state kept between ticks; it
 * lets repeated non-Wi-Fi readings be skipped.
 */
package com.sytenia.yimi.track;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.inke.base.track.NetworkStatus;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import rx.Subscription;

public class HeartbeatTracker {
    /**
     * Starts at 1, so the first tick always reports: either the current value is 1, or it is 2
     * after a 1.
     */
    private static volatile int lastNetState = 1;
    private HeartbeatTask tickTask = new HeartbeatTask();
    private final HeartbeatHandler handler = new HeartbeatHandler(this);
    private Subscription subscription;

    private HeartbeatTracker() {
    }

    public static HeartbeatTracker getInstance() {
        return InstanceHolder.instance;
    }

    public void start(boolean startNow) {
        try {
            // Cancels the earlier schedule, so calling start again restarts the timer instead of
            // running two at once.
            if (this.subscription != null) {
                this.subscription.unsubscribe();
            }
            // The first tick comes after 100 ms when startNow is true, otherwise after 5000 ms,
            // then every 60000 ms.
            this.subscription = RxExecutors.Computation.schedulePeriodically(tickTask, startNow ? 100 : 5 * 1000,
                    1000 * 60, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    private void reportState() {
        int currentNetState = currentNetState();
        // Only two non-Wi-Fi readings in a row are suppressed; Wi-Fi is sent every tick. For
        // example, readings 1,2,2,1 send 1,2,1.
        if (currentNetState == 2 && lastNetState == 2) {
            lastNetState = currentNetState;
        } else {
            lastNetState = currentNetState;
            TrackBasicHeartbeat track = new TrackBasicHeartbeat();
            track.action = String.valueOf(currentNetState);
            Trackers.sendTrackData(track);
        }
    }

    private int currentNetState() {
        // 1 for Wi-Fi, 2 for any other state, including no network.
        return NetworkStatus.isWifi() ? 1 : 2;
    }

    private static class HeartbeatHandler extends Handler {
        private WeakReference<HeartbeatTracker> ownerRef;

        private HeartbeatHandler(HeartbeatTracker owner) {
            // Bound to the main looper, so reportState and lastNetState writes always run on the
            // main thread, whatever thread the scheduler ticks on.
            super(Looper.getMainLooper());
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            if (this.ownerRef == null || this.ownerRef.get() == null) {
                return;
            }
            HeartbeatTracker tracker = this.ownerRef.get();
            if (msg.what == 1) {
                tracker.reportState();
            }

            super.handleMessage(msg);
        }
    }

    private class HeartbeatTask implements Runnable {
        private HeartbeatTask() {
        }

        @Override
        public void run() {
            if (HeartbeatTracker.this.handler != null) {
                // Drops a pending tick before posting, so at most one report waits in the queue if
                // the main thread falls behind.
                HeartbeatTracker.this.handler.removeMessages(1);
                HeartbeatTracker.this.handler.sendEmptyMessage(1);
            }

        }
    }

    private static class InstanceHolder {
        private static final HeartbeatTracker instance = new HeartbeatTracker();

        private InstanceHolder() {
        }
    }
}
