/*
 * Offers three release hooks, for an activity, a context or any object, all with empty bodies, so
 * calling them in any order, or with null, changes nothing.
 */
package com.quavatro.cyvozo.mechanism.helper;

import android.app.Activity;
import android.content.Context;

/**
 * Hooks called when an activity is destroyed, for dropping references that shared helpers hold to
 * it. No helper of this app keeps such references, so there is nothing to drop.
 */
public final class ActivityReleaseHelper {
    private ActivityReleaseHelper() {
    }

    public static void releaseActivity(Activity activity) {
    }

    public static void releaseContext(Context context) {
    }

    public static void releaseObject(Object object) {
    }
}
