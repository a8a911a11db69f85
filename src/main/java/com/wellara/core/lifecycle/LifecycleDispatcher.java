/*
 * Static hooks for forwarding application and user lifecycle events to a LifecycleListener, one
 * per event, passing along the Application, Configuration or trim level when an event carries one.
 * Every body shown is empty, so no call reaches the listener. The methods are static, so a
 * subclass cannot override them. A subclass can only hide them, and that affects only calls made
 * through the subclass's own name.
 */
package com.wellara.core.lifecycle;

import android.app.Application;
import android.content.res.Configuration;
import android.support.annotation.NonNull;

public abstract class LifecycleDispatcher {
    //默认空实现

    public static void dispatchAttach(@NonNull LifecycleListener listener, Application app) {
    }

    public static void dispatchCreate(LifecycleListener listener) {
    }

    public static void dispatchStart(LifecycleListener listener) {
    }

    public static void dispatchResume(LifecycleListener listener) {
    }

    public static void dispatchForeground(LifecycleListener listener) {
    }

    public static void dispatchPause(LifecycleListener listener) {
    }

    public static void dispatchBackground(LifecycleListener listener) {
    }

    public static void dispatchStop(LifecycleListener listener) {
    }

    public static void dispatchLowMemory(LifecycleListener listener) {
    }

    public static void dispatchConfigChanged(LifecycleListener listener, Configuration config) {
    }

    public static void dispatchTrimMemory(LifecycleListener listener, int level) {
    }

    public static void dispatchCreate(LifecycleListener listener, Application app) {
    }

    public static void dispatchDestroy(LifecycleListener listener) {
    }

    public static void dispatchTerminate(LifecycleListener listener) {
    }

    public static void dispatchLogin(LifecycleListener listener) {
    }

    public static void dispatchLogout(LifecycleListener listener) {
    }

    public static void dispatchPrivacyGranted(LifecycleListener listener) {
    }

    /**
     * Alias that forwards to dispatchConfigChanged, so both names end in the same hook.
     */
    public static void dispatchConfigurationChanged(LifecycleListener listener, Configuration config) {
        dispatchConfigChanged(listener, config);
    }
}
