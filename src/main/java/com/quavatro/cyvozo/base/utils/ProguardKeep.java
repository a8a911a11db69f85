package com.quavatro.cyvozo.base.utils;

/**
 * Marker for classes whose members are kept by name (read by reflection or JSON).
 */
public interface ProguardKeep {
}
