/*
 * Dialog subclass whose only added behaviour is recording its owner activity.
 */
package com.quavatro.cyvozo.base.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Base of the app's dialogs. Opened from an activity, that activity is the owner, so
 * getOwnerActivity() returns it.
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context) {
        super(context);
        // Any other context, such as the application context, leaves no owner, so
        // getOwnerActivity() returns null.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }
}
