/*
 * Immutable value of three ints, set once in the constructor and stored without any checks.
 */
package com.ixnefen.transcoder.utils;

/** Input of an external video source: texture type and size. */
public class SourceConfig {
  public final int type;
  public final int width;
  public final int height;

  public SourceConfig(int type, int width, int height) {
    this.type = type;
    this.width = width;
    this.height = height;
  }
}
