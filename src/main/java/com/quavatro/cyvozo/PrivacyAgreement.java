/*
 * Stores consent as one boolean in a private preferences file of the app context; a missing value
 * means not agreed.
 */
package com.quavatro.cyvozo;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavatro.cyvozo.base.utils.AppContext;

/**
 * The user's consent to the privacy agreement, kept across starts.
 */
public final class PrivacyAgreement {
    private static final String PREFS = "privacy_agreement";
    private static final String KEY_AGREED = "agreed";

    private PrivacyAgreement() {
    }

    public static boolean isAgreed() {
        return prefs().getBoolean(KEY_AGREED, false);
    }

    public static void agree() {
        // commit writes synchronously, so isAgreed returns true as soon as agree returns.
        prefs().edit().putBoolean(KEY_AGREED, true).commit();
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
