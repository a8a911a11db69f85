/*
 * Wires the service-info subsystem into the app lifecycle. At application create it picks the test
 * or public environment from the channel setting, then starts a single periodic refresher. Refresh
 * and stop requests go to that refresher. The remaining lifecycle callbacks are only forwarded to
 * LifecycleDispatcher.
 */
package com.quavatro.cyvozo.serviceinfo;

import android.app.Application;
import android.content.res.Configuration;
import android.support.annotation.NonNull;

import com.wellara.core.annotation.InkeComponent;
import com.wellara.core.lifecycle.LifecycleDispatcher;
import com.quavatro.cyvozo.AppConfig;
import com.quavatro.cyvozo.ComponentLifecycle;
import com.quavatro.cyvozo.mechanism.config.ChannelManager;

@InkeComponent
public class ServiceInfoComponent implements ComponentLifecycle {

    /**
     * Null until startRefresher first runs; later calls reuse the same instance.
     */
    private ServiceInfoRefresher refresher;

    @Override
    public void onApplicationCreate(@NonNull Application app) {
        // Passing false for userSet keeps this channel-based choice out of the user preference
        // flags; the call also builds the cache for the chosen environment.
        ServiceInfoManager.getInstance().setEnvironment(
                ChannelManager.isTestServer() ? ServiceInfoManager.Environment.TestEnv
                        : ServiceInfoManager.Environment.PublicEnv
                , false
        );
        // The main process starts refreshing at create time; onApplicationReady starts the refresher
        // in a process that has none yet.
        if (AppConfig.isMainProcess()) {
            startRefresher();
        }
    }

    @Override
    public void onApplicationReady(@NonNull Application app) {
        startRefresher();
    }

    private void startRefresher() {
        // Only the first call schedules the periodic task, so one refresher runs.
        if (refresher != null) {
            return;
        }
        refresher = new ServiceInfoRefresher(ServiceInfoManager.getInstance());
        refresher.start();
    }

    @Override
    public void onRefresh() {
        // Requires that onApplicationCreate or onApplicationReady has already started the
        // refresher; before that the field is null.
        refresher.refresh();
    }

    @Override
    public void onStop() {
        // Delegates to ServiceInfoRefresher.stop, which does nothing, so the periodic refreshes
        // keep running.
        refresher.stop();
    }

    @Override
    public void onCreate() {
        // These callbacks hold no state of their own; each one only hands this component to the
        // dispatcher.
        LifecycleDispatcher.dispatchCreate(this);
    }

    @Override
    public void onStart() {
        LifecycleDispatcher.dispatchStart(this);
    }

    @Override
    public void onResume() {
        LifecycleDispatcher.dispatchResume(this);
    }

    @Override
    public void onDestroy() {
        LifecycleDispatcher.dispatchDestroy(this);
    }

    @Override
    public void onBackground() {
        LifecycleDispatcher.dispatchBackground(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LifecycleDispatcher.dispatchConfigChanged(this, newConfig);
    }

    @Override
    public void onLowMemory() {
        LifecycleDispatcher.dispatchLowMemory(this);
    }

    @Override
    public void onTrimMemory(int level) {
        LifecycleDispatcher.dispatchTrimMemory(this, level);
    }
}
