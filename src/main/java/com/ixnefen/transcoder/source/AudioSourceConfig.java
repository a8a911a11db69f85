/*
 * Holds the audio frame length constant; the private constructor blocks instances.
 */
package com.ixnefen.transcoder.source;

/** Audio capture constants. */
public final class AudioSourceConfig {
  /** Length of one captured frame in ms. */
  public static final int FRAME_MS = 10;

  private AudioSourceConfig() {
  }
}
