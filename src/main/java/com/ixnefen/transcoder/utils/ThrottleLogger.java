/*
 * Counts occurrences under the object lock, and on each allowed call measures the time since the
 * previous allowed one.
 */
package com.ixnefen.transcoder.utils;

/**
 * Lets one log line through for every n occurrences: log() is true on the first call and then on
 * every n-th.
 */
public class ThrottleLogger {
  private final int interval;
  private int occurs;
  private long lastLogMs;
  private long averageInterval;

  public ThrottleLogger(int interval) {
    // Intervals below 1 become 1, so every call logs and the modulus never divides by zero.
    this.interval = Math.max(1, interval);
  }

  public synchronized boolean log() {
    occurs++;
    // With interval 3, calls 1, 4 and 7 pass, since (occurs - 1) % 3 is 0 for them.
    if (occurs != 1 && (occurs - 1) % interval != 0) {
      return false;
    }
    long now = System.currentTimeMillis();
    if (occurs > 1) {
      // Spreads the elapsed time over the interval: 3000 ms between logged calls with interval 500
      // gives 6 ms.
      averageInterval = (now - lastLogMs) / interval;
    }
    lastLogMs = now;
    return true;
  }

  public synchronized int occurs() {
    return occurs;
  }

  /** Average milliseconds between occurrences over the last logged interval. */
  public synchronized long averageInterval() {
    return averageInterval;
  }

  public synchronized void reset() {
    // After reset, the next call counts as the first and logs again.
    occurs = 0;
    averageInterval = 0;
  }
}
