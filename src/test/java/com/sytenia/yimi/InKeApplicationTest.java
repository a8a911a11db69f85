/*
 * Checks how the application starts its registered components. With no stored consent, the
 * consent-gated work stays off. Once consent is stored, a fresh start runs every lifecycle hook on
 * every component in priority order. Components in ServiceRegistry and PluginRegistry are swapped
 * for recording proxies before a second InKeApplication is attached and created. The resulting log
 * of hook calls is then compared with a list built from the two constants.
 */
package com.sytenia.yimi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.ComponentEnv;
import com.quavatro.cyvozo.ComponentInitGuard;
import com.quavatro.cyvozo.ComponentLifecycle;
import com.quavatro.cyvozo.PrivacyAgreement;
import com.quavatro.cyvozo.mechanism.config.ChannelInfo;
import com.wellara.core.lifecycle.LifecycleListener;
import com.wellara.core.plugins.PluginRegistry;
import com.wellara.core.services.ServiceRegistry;
import com.wellara.core.tuple.Tuple2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** In a sandbox of its own (instrumentedPackages), so that no earlier test's Fresco or startup state is there. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sytenia.yimi")
public class InKeApplicationTest {
    /**
     * Simple class names of the registered components, in the order they are expected to receive
     * each hook.
     */
    private static final List<String> ORDER = Arrays.asList("InkeAppComponent", "HttpAppComponent",
            "StorageComponent", "AppLifecycleComponent", "ServiceInfoComponent", "MainComponent",
            "MechanismComponent", "CoreComponent", "WxLogInitializer", "ConnModule", "PushComponent",
            "AppComponent");
    /**
     * Hooks in the order they are expected to run; "onCreate(app)" marks the onCreate overload
     * that takes arguments.
     */
    private static final String[] START_WITH_CONSENT = {"registerActivityCallbacks", "attach", "onInstall",
            "install", "register", "onConfig", "onCreate", "onAppCreate", "onAppCreated", "onApplicationCreate",
            "onCreate(app)", "onProcessStart", "onInit", "onDelayedCreate", "onApplicationReady", "onReady"};

    private final List<String> log = new ArrayList<>();

    /** Puts a recorder in place of each registered component; it logs each hook and passes it on. */
    private void record(List<Tuple2<Integer, LifecycleListener>> registry) {
        for (int i = 0; i < registry.size(); i++) {
            Tuple2<Integer, LifecycleListener> entry = registry.get(i);
            String name = entry.second.getClass().getSimpleName();
            LifecycleListener recorder = (LifecycleListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{ComponentLifecycle.class}, (proxy, method, args) -> {
                        String hook = method.getName();
                        if (!hook.equals("hashCode") && !hook.equals("equals") && !hook.equals("toString")) {
                            // Both onCreate overloads share one name, so the one called with
                            // arguments is logged as onCreate(app) to tell them apart.
                            log.add((hook.equals("onCreate") && args != null ? "onCreate(app)" : hook) + ":" + name);
                        }
                        // Every call, Object methods included, goes on to the real component, so
                        // startup behaves as it would without the recorder.
                        return method.invoke(entry.second, args);
                    });
            registry.set(i, Tuple2.of(entry.first, recorder));
        }
    }

    @Test
    public void componentsStartInPriorityOrderAndConsentGatedHooksWaitForConsent() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof InKeApplication);
        // The attach phase set the channel; no consent is stored, so Fresco (onInit) waits.
        assertNotNull(ChannelInfo.instance);
        assertFalse(Fresco.hasBeenInitialized());
        assertTrue(ComponentEnv.isEnabled());

        // Consent given later, as the privacy dialog does. Robolectric leaves nativeLibraryDir
        // unset, which Fresco's SoLoader reads.
        app.getApplicationInfo().nativeLibraryDir = app.getApplicationInfo().dataDir;
        PrivacyAgreement.agree();
        AppInitializer.initAfterConsent(app);
        AppInitializer.onPrivacyAgreed();
        assertTrue(Fresco.hasBeenInitialized());

        // The next start finds consent stored: every hook runs on every registered component, in
        // priority order, and the consent phase runs once, from onCreate.
        record(ServiceRegistry.services);
        // Recording must be in place before the new application is attached, or its first hooks
        // would go unlogged.
        record(PluginRegistry.plugins);
        InKeApplication next = new InKeApplication();
        // attachBaseContext comes before onCreate, the order in which the system calls them.
        next.attachBaseContext(app.getBaseContext());
        next.onCreate();
        AppInitializer.initAfterConsent(next);
        // Built hook by hook: all twelve components get one hook before any gets the next, giving
        // 16 × 12 = 192 entries.
        List<String> expected = new ArrayList<>();
        for (String hook : START_WITH_CONSENT) {
            for (String name : ORDER) {
                expected.add(hook + ":" + name);
            }
        }
        // An exact match also shows that the extra initAfterConsent call above added no second
        // round of hooks.
        assertEquals(expected, log);
        // Push and the connection, started from two hooks, start from one only.
        assertFalse(ComponentInitGuard.shouldInit());
        assertFalse(ComponentEnv.isEnabled());
    }
}
