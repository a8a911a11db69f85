/*
 * Drives one shared ComponentRunner through the app's lifecycle. preInit builds and attaches it.
 * init forwards login and logout to it and then creates the components. The consent, privacy and
 * terminate calls pass straight through to it. Every method but preInit uses the runner, so
 * preInit must run first or they fail on null.
 */
package com.sytenia.yimi;

import android.app.Application;
import android.content.Context;

import com.quavatro.cyvozo.ComponentRunner;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.mechanism.user.UserStateAdapter;
import com.wellara.core.plugins.PluginRegistry;
import com.wellara.core.services.ServiceRegistry;

/**
 * Starts the components listed in ServiceRegistry and PluginRegistry, from the application and
 * from the privacy dialog.
 */
public final class AppInitializer {
    private static ComponentRunner runner;

    private AppInitializer() {
    }

    /**
     * From attachBaseContext, once AppContext holds the application.
     */
    public static void preInit() {
        // The cast needs AppContext to hold the Application itself, not some other Context.
        runner = new ComponentRunner((Application) AppContext.getContext(),
                ServiceRegistry.services, PluginRegistry.plugins);
        runner.attach();
    }

    public static void init(Application app) {
        UserManager.getInstance().addListener(new UserStateAdapter() {
            @Override
            public void onLogin() {
                runner.login();
            }

            @Override
            public void onLogout() {
                runner.logout();
            }
        });
        runner.create();
    }

    public static void initAfterConsent(Context context) {
        runner.consent();
    }

    public static void onPrivacyAgreed() {
        runner.privacyGranted();
    }

    public static void terminate() {
        runner.terminate();
    }
}
