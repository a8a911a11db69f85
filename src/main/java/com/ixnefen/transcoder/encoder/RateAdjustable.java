/*
 * Lets a consumer pull an encoder's finished packets after each frame.
 */
package com.ixnefen.transcoder.encoder;

/** An encoder whose output is drained by its consumer after each frame. */
interface RateAdjustable {
  void drainOutput();
}
