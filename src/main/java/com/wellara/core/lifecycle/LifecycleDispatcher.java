package com.wellara.core.lifecycle;

import android.app.Application;
import android.content.res.Configuration;
import android.support.annotation.NonNull;

public abstract class LifecycleDispatcher {
    //默认空实现

    public static void dispatchAttach(@NonNull LifecycleListener list, Application app) {
    }

    public static void dispatchCreate(LifecycleListener list) {
    }

    public static void dispatchStart(LifecycleListener list) {
    }

    public static void dispatchResume(LifecycleListener list) {
    }

    public static void dispatchForeground(LifecycleListener list) {
    }

    public static void dispatchPause(LifecycleListener list) {
    }

    public static void dispatchBackground(LifecycleListener list) {
    }

    public static void dispatchStop(LifecycleListener list) {
    }

    public static void dispatchLowMemory(LifecycleListener list) {
    }

    public static void dispatchConfigChanged(LifecycleListener list, Configuration config) {
    }

    public static void dispatchTrimMemory(LifecycleListener list, int level) {
    }

    public static void dispatchCreate(LifecycleListener list, Application app) {
    }

    public static void dispatchDestroy(LifecycleListener list) {
    }

    public static void dispatchTerminate(LifecycleListener list) {
    }

    public static void dispatchLogin(LifecycleListener list) {
    }

    public static void dispatchLogout(LifecycleListener list) {
    }

    public static void dispatchPrivacyGranted(LifecycleListener list) {
    }

    public static void dispatchConfigurationChanged(LifecycleListener list, Configuration config) {
        dispatchConfigChanged(list, config);
    }
}
