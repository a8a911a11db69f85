/*
 * Answers two process-wide questions, one from the app context and one from the stored privacy
 * consent.
 */
package com.quavatro.cyvozo;

import android.app.Application;
import android.content.Context;

import com.quavatro.cyvozo.base.utils.AppContext;

/**
 * Process-wide facts the components check.
 */
public final class AppConfig {
    private AppConfig() {
    }

    /**
     * True in the process named after the package (not a ":sub" process).
     */
    public static boolean isMainProcess() {
        Context context = AppContext.getContext();
        // Application.getProcessName needs API 28; a secondary process named package:suffix does
        // not match the package name, so it gives false.
        return context.getPackageName().equals(Application.getProcessName());
    }

    /**
     * Work that reads the device is enabled once the privacy agreement is accepted.
     */
    public static boolean isEnabled() {
        return PrivacyAgreement.isAgreed();
    }
}
