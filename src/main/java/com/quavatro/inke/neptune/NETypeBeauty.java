/*
 * Integer codes offset from NE_BASE, so the four named kinds take 1 to 4 and NE_MAX, 5, sits one
 * past the last.
 */
package com.quavatro.inke.neptune;

public class NETypeBeauty {
    public static final int NE_BASE = 0;

    public static final int NE_SMOOTH = NE_BASE + 1;            // 磨皮
    public static final int NE_WHITE = NE_BASE + 2;             // 美白
    public static final int NE_REDDEN = NE_BASE + 3;            // 红润
    public static final int NE_PINK = NE_BASE + 4;              // 粉嫩

    public static final int NE_MAX = NE_BASE + 5;
}
