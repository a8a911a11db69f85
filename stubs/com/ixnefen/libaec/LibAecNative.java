// Stand-in for the native echo canceller (LibAecNative, an APM): frames pass unchanged.
package com.ixnefen.libaec;

public class LibAecNative {
  public static int GetPlayerDelay() {
    return 0;
  }

  /** Would cancel echo in frame, in place. */
  public static void APMProcessStream(int sampleRate, int samplesPerChannel, int channels,
      byte[] frame, int length, int delayMs) {
  }
}
