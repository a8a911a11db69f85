/*
 * Combines two checks, consent stored in preferences and no driver running the consent phase;
 * failing either gives false.
 */
package com.quavatro.cyvozo;

/**
 * Lets a component start from its process-start hook only when its onInit will not run.
 */
public final class ComponentInitGuard {
    private ComponentInitGuard() {
    }

    /**
     * Consent must be stored, and no driver may run the consent phase in this process.
     */
    public static boolean shouldInit() {
        return !ComponentEnv.isConsentPhaseDriven() && PrivacyAgreement.isAgreed();
    }
}
