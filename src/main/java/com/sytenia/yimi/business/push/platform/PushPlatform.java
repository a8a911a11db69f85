/*
 * Switches the message receiver on at run time through the package manager.
 */
package com.sytenia.yimi.business.push.platform;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;

/**
 * Starts receiving pass-through push messages: the manifest declares PushMessageReceiver disabled,
 * and init enables it.
 */
public final class PushPlatform {
    private PushPlatform() {
    }

    public static void init(Application application) {
        // DONT_KILL_APP keeps the running process alive while the state changes. The setting
        // persists, so later starts find the receiver already enabled.
        application.getPackageManager().setComponentEnabledSetting(
                new ComponentName(application, PushMessageReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
}
