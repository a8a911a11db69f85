/*
 * Contract for app-wide components: attach with the Application, create, start/stop, resume/pause
 * and foreground/background events, plus the ComponentCallbacks2 memory and configuration
 * callbacks.
 */
package com.wellara.core.lifecycle;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.support.annotation.NonNull;

public interface LifecycleListener extends ComponentCallbacks2 {
    void attach(@NonNull Application app);

    void onCreate();

    void onStart();

    void onStop();

    void onResume();

    void onPause();

    void onForeground();

    void onBackground();
}
