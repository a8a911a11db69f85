/*
 * Ties the shared HTTP parameters to app and user lifecycle events. On app creation, and on resume
 * when AppConfig enables it, device info is collected, the common parameters are rebuilt and the
 * "atom.change" broadcast is sent. Login, logout and user changes refresh the uid, and logout and
 * user change also send the broadcast. Process start fetches the client IP and loads the
 * rank-level and verification stores. The remaining lifecycle methods only forward to
 * LifecycleDispatcher.
 */
package com.quavatro.cyvozo.mechanism.http;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.annotation.NonNull;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.wellara.core.annotation.InkeComponent;
import com.wellara.core.lifecycle.LifecycleDispatcher;
import com.quavatro.cyvozo.AppConfig;
import com.quavatro.cyvozo.ComponentLifecycle;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.mechanism.config.DeviceConfig;
import com.quavatro.cyvozo.mechanism.helper.DeviceInfoHelper;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.mechanism.user.resource.ranklevel.RankLevelStore;
import com.quavatro.cyvozo.mechanism.user.resource.verification.VerifiedModelStore;

@InkeComponent(order = 1)
public class HttpAppComponent implements ComponentLifecycle {

    @Override
    public void onAppResumed(@NonNull Application app) {
        if (AppConfig.isEnabled()) {
            refreshAtomState();
        }
    }

    @Override
    public void onAppCreated(@NonNull Application app) {
        refreshAtomState();
    }

    /** After onApplicationCreate, where the service-info environment that these URLs come from is set. */
    @Override
    public void onProcessStart(@NonNull Application app) {
        IpAddressManager.getInstance().refresh();
        RankLevelStore.getInstance().load();
        VerifiedModelStore.getInstance().load();
    }

    /**
     * Collection comes before the rebuild and the broadcast after it, so receivers of the
     * broadcast find the parameters already rebuilt; if sendBroadcast fails, the stack trace is
     * printed and the method returns normally.
     */
    private void refreshAtomState() {
        DeviceConfig.wiredHeadsetOn = DeviceInfoHelper.isWiredHeadsetOn();
        DeviceInfoHelper.collectDeviceInfo();
        CommonParamsManager.getInstance().buildParams();
        try {
            Intent intent = new Intent();
            intent.setAction("com.quavatro.cyvozo.atom.change");
            AppContext.getContext().sendBroadcast(intent);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Refreshes only when UserManager reports a logged-in user, and sends no broadcast.
     */
    @Override
    public void onUserLogin() {
        if (UserManager.getInstance().isLoggedIn()) {
            CommonParamsManager.getInstance().refreshUid();
        }
    }

    @Override
    public void onUserLogout() {
        // refreshUid keeps a non-zero uid already in the record, so the uid is reset only if the
        // record was cleared first, for example by setLoginInfo with an empty session, which
        // stores "0".
        CommonParamsManager.getInstance().refreshUid();
        Intent intent = new Intent();
        intent.setAction("com.quavatro.cyvozo.atom.change");
        AppContext.getContext().sendBroadcast(intent);
    }

    @Override
    public void onUserChanged() {
        CommonParamsManager.getInstance().refreshUid();
        Intent intent = new Intent();
        intent.setAction("com.quavatro.cyvozo.atom.change");
        AppContext.getContext().sendBroadcast(intent);
    }

    @Override
    public void register() {
        LifecycleDispatcher.dispatchCreate(this);
    }

    @Override
    public void unregister() {
        LifecycleDispatcher.dispatchDestroy(this);
    }

    @Override
    public void onPause() {
        LifecycleDispatcher.dispatchPause(this);
    }

    @Override
    public void onResume() {
        LifecycleDispatcher.dispatchResume(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LifecycleDispatcher.dispatchConfigChanged(this,newConfig);
    }

    @Override
    public void onLowMemory() {
        LifecycleDispatcher.dispatchLowMemory(this);
    }

    @Override
    public void onTrimMemory(int level) {
        LifecycleDispatcher.dispatchTrimMemory(this,level);
    }

}
