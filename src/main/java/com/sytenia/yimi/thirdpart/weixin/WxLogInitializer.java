/*
 * An app component that, when attached to the Application, replaces the WeChat SDK's log
 * implementation with one that writes to the app's logger. Verbose messages go straight to
 * android.util.Log. Debug and info both go to AppLogger.info, and warnings and errors go to
 * AppLogger.warn and AppLogger.error.
 */
package com.sytenia.yimi.thirdpart.weixin;

import android.app.Application;
import android.content.res.Configuration;
import android.support.annotation.NonNull;

import com.wellara.core.annotation.InkeComponent;
import com.wellara.core.lifecycle.LifecycleDispatcher;
import com.quavatro.cyvozo.ComponentInstaller;
import com.quavatro.cyvozo.ComponentLifecycle;
import com.quavatro.cyvozo.logger.AppLogger;
import com.tencent.mm.opensdk.utils.ILog;
import com.tencent.mm.opensdk.utils.Log;

/**
 * wx log initializer
 */
@InkeComponent
public class WxLogInitializer implements ComponentLifecycle {
    @Override
    public void attach(@NonNull Application application) {
        // The custom logger is installed only in attach; the other lifecycle methods leave the SDK
        // logging untouched.
        setupWxLogger();
    }

    private void setupWxLogger() {
        Log.setLogImpl(new ILog() {
            @Override
            public void v(String tag, String msg) {
                // Verbose output bypasses AppLogger and goes only to logcat.
                android.util.Log.v(tag, msg);
            }

            @Override
            public void d(String tag, String msg) {
                // Debug messages are merged into info, so the two levels cannot be told apart in
                // AppLogger.
                AppLogger.info(tag, msg);
            }

            @Override
            public void i(String tag, String msg) {
                AppLogger.info(tag, msg);
            }

            @Override
            public void w(String tag, String msg) {
                AppLogger.warn(tag, msg);
            }

            @Override
            public void e(String tag, String msg) {
                AppLogger.error(tag, msg);
            }
        });
    }

    /**
     * The remaining lifecycle callbacks each forward to the matching LifecycleDispatcher call.
     */
    @Override
    public void onCreate() {
        LifecycleDispatcher.dispatchCreate(this);
    }

    @Override
    public void install(Application application) {
        // install hands this component and the application to ComponentInstaller; it does not call
        // attach itself.
        ComponentInstaller.install(this, application);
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
