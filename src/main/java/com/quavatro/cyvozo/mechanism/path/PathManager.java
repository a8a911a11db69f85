/*
 * Keeps the simple class name of the most recently resumed activity, for example "MainActivity",
 * in a volatile field that other threads can read. The first getInstance registers it on the
 * application, so activities resumed before that call are never seen and the path stays empty.
 */
package com.quavatro.cyvozo.mechanism.path;

import android.app.Activity;
import android.app.Application;

import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.base.utils.android.ActivityLifecycleAdapter;

/**
 * Follows the resumed activity; its simple class name is the current page path that tracking
 * sends.
 */
public class PathManager extends ActivityLifecycleAdapter {
    private static PathManager instance;
    private volatile String currentPath = "";

    public static synchronized PathManager getInstance() {
        if (instance == null) {
            instance = new PathManager();
            ((Application) AppContext.getContext().getApplicationContext()).registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentPath = activity.getClass().getSimpleName();
    }
}
