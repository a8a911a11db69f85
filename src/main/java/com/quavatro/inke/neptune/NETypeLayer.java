/*
 * Integer codes 0 to 6 without gaps; NE_MAX, 7, is one past the last and so fits as an array
 * length.
 */
package com.quavatro.inke.neptune;

public class NETypeLayer {
    public static final int NE_NORMAL = 0;  // 原始的脸
    public static final int NE_FACE_RESHAPE = 1;    // 美型

    public static final int NE_SMOOTH = 2;
    public static final int NE_FILTER_BASIS = 3;
    public static final int NE_FILTER_COLOR = 4;
    public static final int NE_REDDEN_PINK = 5;
    public static final int NE_SPILT = 6;

    public static final int NE_MAX = 7;
}
