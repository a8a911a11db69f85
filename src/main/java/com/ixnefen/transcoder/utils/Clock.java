/*
 * Wraps the two Android time sources so a subclass can replace them; now() ignores wall-clock
 * changes and keeps counting through deep sleep.
 */
package com.ixnefen.transcoder.utils;

import android.os.SystemClock;

/** Time source of sources and encoders, replaceable in tests. */
public class Clock {
  /** Monotonic milliseconds. */
  public long now() {
    return SystemClock.elapsedRealtime();
  }

  /** Wall-clock milliseconds. */
  public long currentTimeMs() {
    return System.currentTimeMillis();
  }
}
