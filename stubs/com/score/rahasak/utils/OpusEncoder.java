// Stand-in for the JNI libopus encoder wrapper (com.score.rahasak.utils), not served by a
// registry: it hands the work to the pure-Java Concentus encoder.
package com.score.rahasak.utils;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusException;

public class OpusEncoder {
  /** libopus' OPUS_APPLICATION_* values. */
  private static final int VOIP = 2048;
  private static final int AUDIO = 2049;

  private io.github.jaredmdobson.concentus.OpusEncoder encoder;

  public void init(int sampleRate, int channels, int application) throws OpusError {
    // Any value besides 2048 and 2049 becomes restricted low delay here, whereas libopus takes
    // only 2051 for that and rejects others.
    OpusApplication app = application == VOIP ? OpusApplication.OPUS_APPLICATION_VOIP
        : application == AUDIO ? OpusApplication.OPUS_APPLICATION_AUDIO
            : OpusApplication.OPUS_APPLICATION_RESTRICTED_LOWDELAY;
    try {
      encoder = new io.github.jaredmdobson.concentus.OpusEncoder(sampleRate, channels, app);
    } catch (OpusException e) {
      throw new OpusError("init", e);
    }
  }

  public void setBitrate(int bitrate) {
    encoder.setBitrate(bitrate);
  }

  public void setComplexity(int complexity) {
    encoder.setComplexity(complexity);
  }

  /** Encodes samplesPerChannel 16-bit little-endian samples; returns the packet length. */
  public int encode(byte[] pcm, int samplesPerChannel, byte[] out) throws OpusError {
    if (encoder == null) {
      throw new OpusError("not initialised", null);
    }
    try {
      return encoder.encode(pcm, 0, samplesPerChannel, out, 0, out.length);
    } catch (OpusException e) {
      throw new OpusError("encode", e);
    }
  }

  public void close() {
    encoder = null;
  }
}
