/*
 * Reads the status bar height from the platform's resources by name.
 */
package com.quavatro.cyvozo.base.ui.statusbar;

import android.content.Context;
import android.content.res.Resources;

public class StatusBarUtils {

    /**
     * The platform's status_bar_height dimension, or 0 where the platform has none.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looked up by name because the dimension is not part of the public SDK. getIdentifier
        // returns 0 when it is missing, hence the check.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
