/*
 * Lifecycle component for the app module. Installation is handed to ComponentInstaller, and each
 * lifecycle event is forwarded unchanged to LifecycleDispatcher with this component as the source.
 * onConfig publishes the channel identity as a global ChannelInfo.
 */
package com.sytenia.yimi;

import android.app.Application;
import android.content.res.Configuration;

import com.wellara.core.annotation.InkeComponent;
import com.wellara.core.lifecycle.LifecycleDispatcher;
import com.quavatro.cyvozo.ComponentInstaller;
import com.quavatro.cyvozo.ComponentLifecycle;
import com.quavatro.cyvozo.mechanism.config.ChannelInfo;

@InkeComponent(order = -1)
public class InkeAppComponent implements ComponentLifecycle {
    @Override
    public void onInstall(Application application) {
        // Installation is delegated whole. This class keeps no state of its own, so each method
        // depends only on its arguments.
        ComponentInstaller.install(this, application);
    }

    @Override
    public void onConfig() {
        // ChannelInfo.instance is a static field shared by all readers, so this call replaces
        // whatever value was set before.
        ChannelInfo.instance = new ChannelInfo("YOUR_APP_ID", "YOUR_APP_KEY", "TG62568");
    }

    @Override
    public void onCreate(Application application) {
        LifecycleDispatcher.dispatchCreate(this, application);
    }

    @Override
    public void onTerminate() {
        LifecycleDispatcher.dispatchTerminate(this);
    }

    @Override
    public void onForeground() {
        LifecycleDispatcher.dispatchForeground(this);
    }

    @Override
    public void onBackground() {
        LifecycleDispatcher.dispatchBackground(this);
    }

    @Override
    public void onLogin() {
        LifecycleDispatcher.dispatchLogin(this);
    }

    @Override
    public void onLogout() {
        LifecycleDispatcher.dispatchLogout(this);
    }

    @Override
    public void onPrivacyGranted() {
        LifecycleDispatcher.dispatchPrivacyGranted(this);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        LifecycleDispatcher.dispatchConfigurationChanged(this, config);
    }

    @Override
    public void onLowMemory() {
        LifecycleDispatcher.dispatchLowMemory(this);
    }

    @Override
    public void onTrimMemory(int level) {
        // The trim level is passed through as received; no level is filtered here.
        LifecycleDispatcher.dispatchTrimMemory(this, level);
    }
}
