/*
 * Static helpers that read the display metrics of the given context's resources, so results follow
 * that context's current configuration.
 */
package com.quavatro.cyvozo.base.ui.display;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and density conversions, read from the context's display metrics.
 */
public class DisplayUtils {

    /**
     * Width and height are for the current orientation, so the two swap on rotation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Rounds to the nearest pixel.
     */
    public static int dpToPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, 16 dp at density 2.75 gives 44 px, and 1 dp at density 1.5 gives 1.5, which
        // Math.round makes 2.
        return Math.round(dp * metrics.density);
    }
}
