/*
 * Integer codes 0 to 8 with no gaps, so each can index an array of NE_MAX (9) entries; NE_MAX
 * itself is a bound, not a kind.
 */
package com.quavatro.inke.neptune;

public class NETypeFaceReshape {
    public static final int NE_FACE_THIH = 0;           // 瘦脸
    public static final int NE_EYE_ENLARGE = 1;         // 大眼
    public static final int NE_FOREHEAD = 2;

    public static final int NE_NOSE_THIN = 3;           // 瘦鼻
    public static final int NE_MOUTH = 4;               // 嘴巴
    public static final int NE_FACE_LITTLE = 5;         // 小脸

    public static final int NE_JAW = 6;                 // 下巴
    public static final int NE_FACE_NARROW = 7;         // 长脸
    public static final int NE_EYE_CORNER = 8;          // 眼角

    public static final int NE_MAX = 9;
}
