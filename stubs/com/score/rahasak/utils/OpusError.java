// Stand-in for the JNI libopus wrapper's error (com.score.rahasak.utils), not served by a registry.
package com.score.rahasak.utils;

public class OpusError extends Exception {
  public OpusError(String message, Throwable cause) {
    super(message, cause);
  }
}
