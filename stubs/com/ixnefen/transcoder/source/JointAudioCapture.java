// Stand-in for the native joint audio capture, a RecEncCapture of its own type.
package com.ixnefen.transcoder.source;

import com.ixnefen.transcoder.utils.Clock;

public class JointAudioCapture extends RecEncCapture {
  public JointAudioCapture(int sampleRate, int channel, boolean useAEC, boolean useAGC,
      boolean needPcmAmplitude, Clock clock) {
    super(3, sampleRate, channel, useAEC, useAGC, needPcmAmplitude, clock);
  }
}
