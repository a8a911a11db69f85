/*
 * Gives the app component its install, init and lifecycle hooks. onInstall hands the component and
 * Application to ComponentInstaller, and onInit sets up the Fresco image pipeline. Every other
 * callback forwards to the matching LifecycleDispatcher method, passing this component as the
 * source and adding no logic of its own.
 */
package com.sytenia.yimi.app;

import android.app.Application;
import android.content.res.Configuration;
import android.support.annotation.NonNull;

import com.wellara.core.annotation.InkeComponent;
import com.wellara.core.lifecycle.LifecycleDispatcher;
import com.quavatro.cyvozo.ComponentInstaller;
import com.quavatro.cyvozo.ComponentLifecycle;

@InkeComponent
public class AppComponent implements ComponentLifecycle {
    @Override
    public void onInstall(Application app) {
        ComponentInstaller.install(this, app);
    }

    @Override
    public void onInit(@NonNull Application app) {
        // The Application is passed as the Context, so the MemoryTrimRegistry that FrescoConfig
        // registers there receives application-level low-memory callbacks.
        FrescoConfig.initFresco(app);
    }

    @Override
    public void onCreate() {
        LifecycleDispatcher.dispatchCreate(this);
    }

    @Override
    public void onStart() {
        LifecycleDispatcher.dispatchStart(this);
    }

    @Override
    public void onStop() {
        LifecycleDispatcher.dispatchStop(this);
    }

    @Override
    public void onResume() {
        LifecycleDispatcher.dispatchResume(this);
    }

    @Override
    public void onPause() {
        LifecycleDispatcher.dispatchPause(this);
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
    public void onConfigurationChanged(Configuration configuration) {
        LifecycleDispatcher.dispatchConfigChanged(this, configuration);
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
