/*
 * Process-wide singleton that keeps the Application taken from a context and registers lifecycle
 * callbacks on it. init must run before register.
 */
package com.quavatro.cyvozo.autotrack.monitor.utils;

import android.app.Application;
import android.content.Context;

/**
 * The activity monitor: hands the application's activity lifecycle to the behavior monitor.
 */
public class ActivityHelper {
    private static final ActivityHelper sInstance = new ActivityHelper();

    private Application mApplication;

    private ActivityHelper() {
    }

    public static ActivityHelper getInstance() {
        return sInstance;
    }

    public synchronized void init(Context context) {
        // Keeps the application context rather than the given one, so no activity is held through
        // this singleton.
        mApplication = (Application) context.getApplicationContext();
    }

    public synchronized void register(Application.ActivityLifecycleCallbacks callbacks) {
        // Throws NullPointerException if init has not run yet, because mApplication is still null.
        mApplication.registerActivityLifecycleCallbacks(callbacks);
    }
}
