// Stand-in for the native public audio capture, a RecEncCapture of its own type.
package com.ixnefen.transcoder.source;

import com.ixnefen.transcoder.utils.Clock;

public class PublicAudioCapture extends RecEncCapture {
  public PublicAudioCapture(int sampleRate, int channel, boolean useAEC, boolean useAGC,
      boolean needPcmAmplitude, Clock clock) {
    super(4, sampleRate, channel, useAEC, useAGC, needPcmAmplitude, clock);
  }
}
