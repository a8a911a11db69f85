/*
 * Each constant holds a TypedValue unit, and toPx converts through TypedValue.applyDimension.
 */
package com.quavatro.cyvozo.base.utils.android;

import android.util.TypedValue;

import com.quavatro.cyvozo.base.utils.AppContext;

/**
 * Display units converted to pixels with the app's display metrics.
 */
public enum AndroidUnit {
    DP(TypedValue.COMPLEX_UNIT_DIP),
    SP(TypedValue.COMPLEX_UNIT_SP);

    private final int unit;

    AndroidUnit(int unit) {
        this.unit = unit;
    }

    public float toPx(float value) {
        // For example, 10 dp at density 3 gives 30.0, and sp also scales with the user's font
        // size. The result is not rounded. AppContext must be set first.
        return TypedValue.applyDimension(unit, value, AppContext.getResources().getDisplayMetrics());
    }
}
