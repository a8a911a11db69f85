/*
 * Reports device facts from Build values; noGL and screencastRotation return fixed constants.
 */
package com.ixnefen.utils;

import android.content.Context;
import android.os.Build;

/** Device capabilities that choose the capture and encode paths. */
public final class DeviceUtil {
  private DeviceUtil() {
  }

  /** API level of the codec path: 21 (surface, async), 19 (surface) or 16 (byte buffers). */
  public static int codecApiLevel(Context context) {
    if (Build.VERSION.SDK_INT >= 21) {
      return 21;
    }
    // Every level below 19 maps to 16, and 19 or 20 map to 19; e.g. 18 gives 16 and 20 gives 19.
    return Build.VERSION.SDK_INT >= 19 ? 19 : 16;
  }

  /** Devices without a usable GL stack; none is known. */
  public static boolean noGL() {
    return false;
  }

  public static boolean isMiUI() {
    // Compares Build.MANUFACTURER with one maker name, ignoring case; a null manufacturer gives
    // false.
    return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
  }

  /** Rotation in degrees of the frames a screen capture delivers. */
  public static int screencastRotation() {
    return 0;
  }
}
