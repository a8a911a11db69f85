/*
 * Immutable holder of three settings stored as given; the constructor does not check interval or
 * threshold against enabled.
 */
package com.ixnefen.transcoder.utils;

/** Amplitude reporting options of an external audio source. */
public class SourceOptions {
  public final boolean enabled;
  public final int interval;
  public final int threshold;

  public SourceOptions(boolean enabled, int interval, int threshold) {
    this.enabled = enabled;
    this.interval = interval;
    this.threshold = threshold;
  }
}
