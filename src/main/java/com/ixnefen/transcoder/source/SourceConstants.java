/*
 * Holds a package-private frame count that spaces out log lines from sources.
 */
package com.ixnefen.transcoder.source;

final class SourceConstants {
  /** Frames between two log lines of a source. */
  static final int LOG_THROTTLE_INTERVAL = 500;

  private SourceConstants() {
  }
}
