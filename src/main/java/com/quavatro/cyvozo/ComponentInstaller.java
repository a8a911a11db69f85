/*
 * Registers each component with the application only once, keeping an identity set of installed
 * components for the process lifetime.
 */
package com.quavatro.cyvozo;

import android.app.Application;
import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Hooks a component into the application's memory/configuration callbacks and its activity
 * callbacks. A component is installed once, however many of its hooks ask for it.
 */
public final class ComponentInstaller {
    /**
     * Identity, not equals: two equal but distinct components both install, and the synchronized
     * wrapper makes add atomic.
     */
    private static final Set<ComponentLifecycle> installed =
            Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    private ComponentInstaller() {
    }

    public static void install(@NonNull ComponentLifecycle component, @NonNull Application app) {
        // add returns false for a component already in the set, so a repeated call registers
        // nothing.
        if (installed.add(component)) {
            app.registerComponentCallbacks(component);
            component.registerActivityCallbacks(app);
        }
    }
}
