/*
 * Static holder of the process's context and Application, with shortcuts to common services and
 * resources. attach stores a context early, and setApplication later stores the Application in
 * both fields. getContext prefers context and falls back to application. Every shortcut goes
 * through getContext, so calling one before either setter throws NullPointerException.
 */
package com.quavatro.cyvozo.base.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.view.WindowManager;

/**
 * Process-wide application context, set by the application in attachBaseContext and onCreate.
 */
public final class AppContext {
    /**
     * Needed only for getScreenWidth, the one instance method; all state is static.
     */
    private static final AppContext INSTANCE = new AppContext();
    /**
     * volatile, so a value set on the main thread is seen by worker threads.
     */
    private static volatile Context context;
    private static volatile Application application;

    private AppContext() {
    }

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public static void attach(Context ctx) {
        // Until setApplication runs, this is the only context available.
        context = ctx;
    }

    public static void setApplication(Application app) {
        application = app;
        // Replaces any attached context, so from here on both getters return the Application.
        context = app;
    }

    public static Context getContext() {
        // application is used only if context is null, for example after attach(null).
        return context != null ? context : application;
    }

    public static Context get() {
        return getContext();
    }

    public static Context getAppContext() {
        return getContext();
    }

    public static Application getApplication() {
        return application;
    }

    public static PackageManager getPackageManager() {
        return getContext().getPackageManager();
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    public static ApplicationInfo getApplicationInfo() {
        return getContext().getApplicationInfo();
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    public static WifiManager getWifiManager() {
        // Taken from the application context, since a WifiManager obtained from an activity
        // context can keep that activity alive.
        return (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static NotificationManager getNotificationManager() {
        return (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static ActivityManager getActivityManager() {
        return (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static WindowManager getWindowManager() {
        return (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public static boolean isDebug() {
        // Reads the installed app's debuggable flag at run time, not a constant fixed when the
        // code was built.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Reached through getInstance(); returns the current display width in pixels.
     */
    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }
}
