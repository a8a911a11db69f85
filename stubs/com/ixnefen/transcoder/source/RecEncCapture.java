// Stand-in for the native capture-and-encode audio library behind RecEncCapture (mic, joint and
// public capture): no device, so it keeps the state the transcoder sets.
package com.ixnefen.transcoder.source;

import com.ixnefen.transcoder.PslStreamingCallback;
import com.ixnefen.transcoder.utils.Clock;

import java.util.ArrayList;
import java.util.List;

public class RecEncCapture {
  public final int type;
  public volatile boolean running;
  public volatile boolean muted;
  public volatile boolean enabled = true;
  public volatile boolean amplitude;
  public final List<Integer> encoderIds = new ArrayList<>();
  public final List<Integer> sinkIds = new ArrayList<>();

  public RecEncCapture(int type, int sampleRate, int channel, boolean useAEC, boolean useAGC,
      boolean needPcmAmplitude, Clock clock) {
    this.type = type;
    amplitude = needPcmAmplitude;
  }

  public int start() {
    running = true;
    return 0;
  }

  public void stop() {
    running = false;
  }

  public void setMute(boolean mute) {
    muted = mute;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void enableAmplitude(boolean enabled) {
    amplitude = enabled;
  }

  /** 1 while an encoder is bound. */
  public synchronized int getEncoderState() {
    return encoderIds.isEmpty() ? 0 : 1;
  }

  public synchronized void bindEncoder(long handle, List<Integer> sinks) {
    encoderIds.add((int) handle);
    sinkIds.addAll(sinks);
  }

  public synchronized void removeEncoder(int encoderId) {
    encoderIds.remove(Integer.valueOf(encoderId));
  }

  public synchronized void removeSink(int sinkId, int trackId) {
    sinkIds.remove(Integer.valueOf(sinkId));
  }

  public void setEncoderConfig(PslStreamingCallback.Cmd.AEConfig config, List<Integer> reopened) {
  }
}
