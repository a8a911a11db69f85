/*
 * Drives a ComponentRunner through its whole lifecycle and checks that every phase calls each hook
 * on every component in priority order. runner() builds the two registries with unsorted
 * priorities. recorder() turns each component into a proxy that appends "hook:tag" to the shared
 * log. assertPhase compares the log with the expected hook-by-component grid and then clears it,
 * so each check sees only the calls made since the one before. One test gives consent after
 * create, and the other stores consent before the runner starts.
 */
package com.quavatro.cyvozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.quavatro.cyvozo.base.utils.AppContext;
import com.wellara.core.lifecycle.LifecycleListener;
import com.wellara.core.tuple.Tuple2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComponentRunnerTest {
    /**
     * Expected order across both registries: p0 (-1), s1 (1), s2 (2), then a and b, which share
     * Integer.MAX_VALUE; a comes from the services list and is expected ahead of b from the
     * plugins list.
     */
    private static final List<String> ORDER = Arrays.asList("p0", "s1", "s2", "a", "b");
    private static final String[] ATTACH = {"registerActivityCallbacks", "attach", "onInstall", "install", "register", "onConfig"};
    private static final String[] CREATE = {"onCreate", "onAppCreate", "onAppCreated", "onApplicationCreate", "onProcessStart"};
    /**
     * Create phase when consent is already stored: the plain create hooks, the one-argument
     * onCreate, onProcessStart, then the consent hooks, all inside a single create() call.
     */
    private static final String[] CREATE_WITH_CONSENT = {"onCreate", "onAppCreate", "onAppCreated", "onApplicationCreate",
            "onCreate(app)", "onProcessStart", "onInit", "onDelayedCreate", "onApplicationReady", "onReady"};
    /**
     * Hooks that run when consent arrives after create has finished.
     */
    private static final String[] CONSENT = {"onInit", "onDelayedCreate", "onApplicationReady", "onReady"};

    /**
     * Shared by every recorder and cleared by assertPhase, so it only ever holds the calls of the
     * current phase.
     */
    private final List<String> log = new ArrayList<>();
    /**
     * Proxies in creation order, so index 0 is "a", the first one runner() builds.
     */
    private final List<ComponentLifecycle> recorders = new ArrayList<>();

    @Before
    public void attachContext() {
        // As the application does before it starts the components.
        AppContext.attach(RuntimeEnvironment.getApplication());
    }

    /** Registries as the app holds them: priorities out of order, equal ones in list order. */
    private ComponentRunner runner() {
        // Inserted out of priority order (MAX_VALUE, 2, 1), so the runner has to sort to reach
        // ORDER.
        List<Tuple2<Integer, LifecycleListener>> services = new ArrayList<>();
        services.add(Tuple2.of(Integer.MAX_VALUE, recorder("a")));
        services.add(Tuple2.of(2, recorder("s2")));
        services.add(Tuple2.of(1, recorder("s1")));
        List<Tuple2<Integer, LifecycleListener>> plugins = new ArrayList<>();
        // p0 has the lowest priority of all, so it runs first even though it sits in the plugin
        // list.
        plugins.add(Tuple2.of(-1, recorder("p0")));
        plugins.add(Tuple2.of(Integer.MAX_VALUE, recorder("b")));
        return new ComponentRunner(RuntimeEnvironment.getApplication(), services, plugins);
    }

    private LifecycleListener recorder(String tag) {
        // A dynamic proxy records every ComponentLifecycle hook without each one being written
        // out.
        ComponentLifecycle recorder = (ComponentLifecycle) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ComponentLifecycle.class}, (proxy, method, args) -> {
                    String name = method.getName();
                    // Object methods are answered directly and never logged, so a proxy can sit in
                    // collections and be compared by identity.
                    if (name.equals("hashCode")) return System.identityHashCode(proxy);
                    if (name.equals("equals")) return proxy == args[0];
                    if (name.equals("toString")) return tag;
                    // Proxy passes null args for a no-argument method, so only an onCreate that
                    // takes arguments is logged as "onCreate(app)"; for example,
                    // onCreate(application) on s1 logs "onCreate(app):s1".
                    log.add((name.equals("onCreate") && args != null ? "onCreate(app)" : name) + ":" + tag);
                    return null;
                });
        recorders.add(recorder);
        return recorder;
    }

    /** Each hook on every component in priority order, hook after hook; clears the log. */
    private void assertPhase(String... hooks) {
        // Hook-major order: for example, assertPhase("onLogin", "onUserLogin") expects onLogin:p0
        // through onLogin:b, then onUserLogin:p0 through onUserLogin:b.
        List<String> expected = new ArrayList<>();
        for (String hook : hooks) {
            for (String tag : ORDER) {
                expected.add(hook + ":" + tag);
            }
        }
        assertEquals(expected, log);
        log.clear();
    }

    @Test
    public void consentGivenLaterRunsTheConsentPhaseOnceAndEveryPhaseInPriorityOrder() {
        ComponentRunner runner = runner();
        runner.attach();
        assertPhase(ATTACH);
        runner.create();
        assertPhase(CREATE);
        // Without consent, create leaves ComponentEnv enabled and the init guard reporting no
        // init.
        assertTrue(ComponentEnv.isEnabled());
        assertFalse(ComponentInitGuard.shouldInit());

        PrivacyAgreement.agree();
        // A second consent() call must add nothing, because the consent phase runs once.
        runner.consent();
        runner.consent();
        assertPhase(CONSENT);
        runner.privacyGranted();
        assertPhase("onPrivacyGranted");

        // Two started activities give one run of the foreground, start and resume hooks, not one
        // run per activity.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        assertPhase("onForeground", "onAppStart", "onStart", "onAppResume", "onResume", "onAppResumed");
        // Stopping one of two started activities logs nothing, since the app is still in the
        // foreground.
        second.pause().stop();
        assertPhase();
        // When the last activity stops, the pause, stop and background hooks run once.
        first.pause().stop();
        assertPhase("onPause", "onAppPause", "onStop", "onAppStop", "onBackground", "onAppBackground");

        runner.login();
        assertPhase("onLogin", "onUserLogin", "onUserChanged");
        runner.logout();
        assertPhase("onLogout", "onUserLogout");

        // Installed once: a component's own install adds no second callback.
        ComponentInstaller.install(recorders.get(0), RuntimeEnvironment.getApplication());
        // onLowMemory on the application reaching each component exactly once shows there is still
        // a single registered callback.
        RuntimeEnvironment.getApplication().onLowMemory();
        assertPhase("onLowMemory");

        // Terminate ends each component with unregister, after the exit and destroy hooks.
        runner.terminate();
        assertPhase("onTerminate", "onAppExit", "onDestroy", "unregister");
    }

    @Test
    public void consentStoredBeforeStartRunsTheConsentPhaseFromCreate() {
        // Consent is stored before the runner is even built.
        PrivacyAgreement.agree();
        ComponentRunner runner = runner();
        runner.attach();
        // The attach phase is checked in the other test, so its entries are dropped here.
        log.clear();
        runner.create();
        assertPhase(CREATE_WITH_CONSENT);
        // With consent already handled during create, a later consent() logs nothing.
        runner.consent();
        assertPhase();
        // onCreate(app) already started what the delayed create would.
        assertFalse(ComponentEnv.isEnabled());
        assertFalse(ComponentInitGuard.shouldInit());
    }
}
