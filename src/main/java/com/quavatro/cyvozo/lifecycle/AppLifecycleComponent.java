/*
 * Plugs a component into the app's lifecycle. attach installs it through ComponentInstaller, and
 * each app-level callback forwards to the matching LifecycleDispatcher method with this component
 * as the source. An activity-lifecycle listener hands every destroyed Activity to ObjectTracker.
 * Exit maps to dispatchDestroy. The configuration and trim-memory callbacks pass their argument
 * through unchanged.
 */
package com.quavatro.cyvozo.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.support.annotation.NonNull;

import com.wellara.core.annotation.InkeComponent;
import com.wellara.core.lifecycle.LifecycleDispatcher;
import com.quavatro.cyvozo.ComponentInstaller;
import com.quavatro.cyvozo.ComponentLifecycle;
import com.quavatro.cyvozo.base.utils.android.ActivityLifecycleAdapter;

@InkeComponent
public class AppLifecycleComponent implements ComponentLifecycle {
    @Override
    public void registerActivityCallbacks(@NonNull Application app) {
        // Only onActivityDestroyed is overridden; the other activity callbacks keep the adapter's
        // own behavior. The super call runs the adapter's handling first.
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                super.onActivityDestroyed(activity);

                // Each activity is passed only after it has been destroyed, labelled by class name
                // and identity hash.
                ObjectTracker.track(activity);
            }
        });
    }

    @Override
    public void onAppCreate() {
        LifecycleDispatcher.dispatchCreate(this);
    }

    @Override
    public void attach(Application application) {
        ComponentInstaller.install(this, application);
    }

    @Override
    public void onAppStart() {
        LifecycleDispatcher.dispatchStart(this);
    }

    @Override
    public void onAppResume() {
        LifecycleDispatcher.dispatchResume(this);
    }

    @Override
    public void onAppPause() {
        LifecycleDispatcher.dispatchPause(this);
    }

    @Override
    public void onAppStop() {
        LifecycleDispatcher.dispatchStop(this);

    }

    @Override
    public void onAppBackground() {
        LifecycleDispatcher.dispatchBackground(this);
    }

    @Override
    public void onAppExit() {
        LifecycleDispatcher.dispatchDestroy(this);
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
