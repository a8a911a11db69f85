/*
 * Drives components through the app's phases. The constructor pools and sorts the registries by
 * priority, attach installs components and runs the attach hooks, and create runs the create hooks
 * and then the consent phase when consent is stored. consent runs at most once, whichever call
 * reaches it first. create also registers activity callbacks that count started activities,
 * running the foreground hooks when the count leaves 0 and the background hooks when it returns to
 * 0. Every phase method is synchronized on the runner, so phases never overlap.
 */
package com.quavatro.cyvozo;

import android.app.Activity;
import android.app.Application;

import com.quavatro.cyvozo.base.utils.android.ActivityLifecycleAdapter;
import com.wellara.core.lifecycle.LifecycleListener;
import com.wellara.core.tuple.Tuple2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * Runs the components of the given registries through the app's phases. Each hook runs on every
 * component in priority order (lowest first, registry order among equals), once per phase.
 */
public class ComponentRunner {
    private final Application app;
    private final List<ComponentLifecycle> components = new ArrayList<>();
    /**
     * Set on the first consent call and never cleared, so later calls return at once.
     */
    private boolean consentPhaseRun;
    /**
     * Changed only from the activity callbacks, which Android delivers on the main thread.
     */
    private int startedActivities;

    /**
     * Entries from all registries are pooled before sorting, so priority orders components across
     * registries; e.g. (5, A) in the first registry and (5, B) in the second give A, then B.
     */
    @SafeVarargs
    public ComponentRunner(Application app, List<Tuple2<Integer, LifecycleListener>>... registries) {
        this.app = app;
        List<Tuple2<Integer, LifecycleListener>> registered = new ArrayList<>();
        for (List<Tuple2<Integer, LifecycleListener>> registry : registries) {
            registered.addAll(registry);
        }
        // Tuple2 orders by its first value; the sort is stable.
        Collections.sort(registered);
        for (Tuple2<Integer, LifecycleListener> entry : registered) {
            // The cast throws ClassCastException for a registered listener that is not a
            // ComponentLifecycle.
            components.add((ComponentLifecycle) entry.second);
        }
    }

    /**
     * Attach phase, from attachBaseContext: before anything reads ChannelInfo.
     */
    public synchronized void attach() {
        // Marks the consent phase as driven, so ComponentInitGuard.shouldInit is false in this
        // process and components leave consent-dependent setup to onInit.
        ComponentEnv.reset(true);
        // Installation comes first, so component and activity callbacks are registered before any
        // attach hook runs.
        each(c -> ComponentInstaller.install(c, app));
        each(c -> c.attach(app));
        each(c -> c.onInstall(app));
        each(c -> c.install(app));
        each(ComponentLifecycle::register);
        each(ComponentLifecycle::onConfig);
    }

    /**
     * Create phase, from onCreate. The consent phase follows at once when consent is stored.
     */
    public synchronized void create() {
        each(ComponentLifecycle::onCreate);
        each(ComponentLifecycle::onAppCreate);
        each(c -> c.onAppCreated(app));
        each(c -> c.onApplicationCreate(app));
        // Read once, so the onCreate(app) branch and the consent call below agree even if consent
        // is stored in between.
        boolean agreed = PrivacyAgreement.isAgreed();
        if (agreed) {
            each(c -> c.onCreate(app));
            // Makes ComponentEnv.isEnabled false, telling onDelayedCreate that onCreate(app) has
            // already run.
            ComponentEnv.markCreatedWithConsent();
        }
        each(c -> c.onProcessStart(app));
        // Registered only after the create hooks, so activity starts before this point are not
        // counted.
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment: the first started activity sees 0 and brings the app to the
                // foreground; 0 to 1 runs foreground, 1 to 2 does nothing.
                if (startedActivities++ == 0) {
                    foreground();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Pre-decrement: only the stop that brings the count to 0 runs background.
                if (--startedActivities == 0) {
                    background();
                }
            }
        });
        // Runs after every create hook and after the activity callbacks are registered.
        if (agreed) {
            consent();
        }
    }

    /**
     * Consent phase: runs once, when consent is stored at start or as soon as it is given.
     */
    public synchronized void consent() {
        // A second call, whether from create or after consent is given, returns without running
        // any hook.
        if (consentPhaseRun) {
            return;
        }
        consentPhaseRun = true;
        each(c -> c.onInit(app));
        each(c -> c.onDelayedCreate(app));
        each(c -> c.onApplicationReady(app));
        each(ComponentLifecycle::onReady);
    }

    /**
     * The user has just accepted the privacy agreement.
     */
    public synchronized void privacyGranted() {
        // Not guarded: each call runs onPrivacyGranted again, and it does not start the consent
        // phase itself.
        each(ComponentLifecycle::onPrivacyGranted);
    }

    public synchronized void login() {
        each(ComponentLifecycle::onLogin);
        each(ComponentLifecycle::onUserLogin);
        each(ComponentLifecycle::onUserChanged);
    }

    public synchronized void logout() {
        each(ComponentLifecycle::onLogout);
        each(ComponentLifecycle::onUserLogout);
    }

    public synchronized void terminate() {
        each(ComponentLifecycle::onTerminate);
        each(ComponentLifecycle::onAppExit);
        each(ComponentLifecycle::onDestroy);
        each(ComponentLifecycle::unregister);
    }

    /**
     * Synchronized, so foreground hooks never overlap a phase method running on another thread.
     */
    private synchronized void foreground() {
        each(ComponentLifecycle::onForeground);
        each(ComponentLifecycle::onAppStart);
        each(ComponentLifecycle::onStart);
        each(ComponentLifecycle::onAppResume);
        each(ComponentLifecycle::onResume);
        each(c -> c.onAppResumed(app));
    }

    private synchronized void background() {
        each(ComponentLifecycle::onPause);
        each(ComponentLifecycle::onAppPause);
        each(ComponentLifecycle::onStop);
        each(ComponentLifecycle::onAppStop);
        each(ComponentLifecycle::onBackground);
        each(ComponentLifecycle::onAppBackground);
    }

    /**
     * Runs one hook across the sorted list; an exception from one component skips the rest of that
     * hook and the rest of the phase.
     */
    private void each(Consumer<ComponentLifecycle> hook) {
        for (ComponentLifecycle component : components) {
            hook.accept(component);
        }
    }
}
