/*
 * Keeps two volatile flags for the process lifetime: reset clears one and sets the other when the
 * process starts, and markCreatedWithConsent sets the first once onCreate(app) has run.
 */
package com.quavatro.cyvozo;

/**
 * What the startup driver has already run in this process, so that a component started from two
 * hooks initialises once.
 */
public final class ComponentEnv {
    private static volatile boolean createdWithConsent;
    private static volatile boolean consentPhaseDriven;

    private ComponentEnv() {
    }

    /**
     * False once onCreate(app) has run (with consent stored at start): the delayed create then has
     * nothing left to start.
     */
    public static boolean isEnabled() {
        // Reads true until markCreatedWithConsent runs, including before any reset.
        return !createdWithConsent;
    }

    /**
     * True while a driver runs the consent phase (onInit) in this process.
     */
    public static boolean isConsentPhaseDriven() {
        return consentPhaseDriven;
    }

    /**
     * Called by the driver when a process starts.
     */
    public static void reset(boolean drivesConsentPhase) {
        createdWithConsent = false;
        // ComponentRunner.attach passes true, so guards treat the consent phase as driven.
        consentPhaseDriven = drivesConsentPhase;
    }

    public static void markCreatedWithConsent() {
        createdWithConsent = true;
    }
}
