/*
 * Base class for encoders: a fixed identity (mode, type, source id, encoder id) plus a list of
 * sinks shared across threads under the list's own lock. Subclasses override the empty lifecycle
 * and frame hooks. start calls startEncoder, and destroy calls stopEncoder.
 */
package com.ixnefen.transcoder.encoder;

import com.ixnefen.third_party.VideoFrame;
import com.ixnefen.transcoder.StreamOutput;

import java.util.ArrayList;
import java.util.List;

/** An encoder fed by one source and writing to its sinks; type 1 camera, 2 audio, 3 screen. */
public abstract class MediaEncoder {
  /** The transcoder mode the encoder was made for. */
  protected final int state;
  private final int type;
  private final int sourceId;
  private final int encoderId;
  /**
   * Guarded by synchronizing on the list itself. Any iteration elsewhere needs the same lock to
   * avoid ConcurrentModificationException.
   */
  protected final List<StreamOutput.StreamSink> sinks = new ArrayList<>();

  public MediaEncoder(int mode, int type, int sourceId, int encoderId) {
    this.state = mode;
    this.type = type;
    this.sourceId = sourceId;
    this.encoderId = encoderId;
  }

  /**
   * Returns the same value as getEncoderId.
   */
  public int getId() {
    return encoderId;
  }

  public int getEncoderId() {
    return encoderId;
  }

  public int getType() {
    return type;
  }

  public int getSourceId() {
    return sourceId;
  }

  public void addSink(StreamOutput.StreamSink sink) {
    synchronized (sinks) {
      // Duplicates, judged by equals, are ignored, so a sink receives output once.
      if (!sinks.contains(sink)) {
        sinks.add(sink);
      }
    }
  }

  /** Returns true when no sink is left. */
  public boolean removeSink(StreamOutput.StreamSink sink) {
    synchronized (sinks) {
      // Removing a sink that is not in the list still reports whether the list is empty.
      sinks.remove(sink);
      return sinks.isEmpty();
    }
  }

  public void start(boolean debug) {
    startEncoder(debug);
  }

  public void startEncoder(boolean debug) {
  }

  public void stopEncoder() {
  }

  public void destroy() {
    stopEncoder();
  }

  public void requestKeyFrame() {
  }

  public void setMuted(boolean muted) {
  }

  /** A video frame from the source. */
  public void onFrame(VideoFrame frame) {
  }

  @Override
  public String toString() {
    // Gives, for example, "AudioEncoder{5, src 2}".
    return getClass().getSimpleName() + "{" + encoderId + ", src " + sourceId + "}";
  }
}
