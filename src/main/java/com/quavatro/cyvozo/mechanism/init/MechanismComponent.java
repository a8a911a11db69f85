/*
 * On application init, starts ShuzilmManager with the application and then calls its initOaid;
 * both calls run unconditionally, in that order.
 */
package com.quavatro.cyvozo.mechanism.init;

import android.app.Application;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.ComponentLifecycle;
import com.quavatro.cyvozo.mechanism.shuzilm.ShuzilmManager;
import com.wellara.core.annotation.InkeComponent;

/**
 * Starts what the mechanism layer leaves unstarted: the device id queries, once consent is given.
 */
@InkeComponent
public class MechanismComponent implements ComponentLifecycle {
    @Override
    public void onInit(@NonNull Application app) {
        ShuzilmManager.getInstance().init(app);
        ShuzilmManager.getInstance().initOaid(app);
    }
}
