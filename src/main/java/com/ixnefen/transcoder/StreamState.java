/*
 * Thread-safe holder of the core's state code; both reading and writing take the instance lock.
 */
package com.ixnefen.transcoder;

/**
 * State of the core: -1 destroyed, 0 stopped, 1 ready, 2 stopping, 3 streaming, 4 video disabled.
 * Once destroyed, no move is allowed.
 */
public class StreamState {
  /**
   * Starts at 0, the default int value.
   */
  private int state;

  public synchronized int getState() {
    return state;
  }

  /**
   * Accepts any value, including the current one or -1, with no ordering checks. It refuses a
   * change only once the state is -1.
   */
  public synchronized boolean transitionTo(int newState) {
    if (state == -1) {
      PSLog.e("StreamState", "transition to " + newState + " after destroy");
      return false;
    }
    state = newState;
    return true;
  }
}
