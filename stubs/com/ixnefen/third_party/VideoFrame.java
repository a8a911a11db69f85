// Stand-in for WebRTC's VideoFrame (com.ixnefen.third_party), with the camera face added.
package com.ixnefen.third_party;

import java.util.concurrent.atomic.AtomicInteger;

public class VideoFrame {
  public interface Buffer {
    int getWidth();

    int getHeight();
  }

  public interface TextureBuffer extends Buffer {
    enum Type { OES, RGB }

    int getTextureId();
  }

  private final Buffer buffer;
  private final int rotation;
  private final long timestampNs;
  private final AtomicInteger refCount = new AtomicInteger(1);

  public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
    this.buffer = buffer;
    this.rotation = rotation;
    this.timestampNs = timestampNs;
  }

  public Buffer getBuffer() {
    return buffer;
  }

  public int getRotation() {
    return rotation;
  }

  public long getTimestampNs() {
    return timestampNs;
  }

  /** 0 back, 1 front. */
  public int getCameraFace() {
    return 0;
  }

  /**
   * Only counts here; WebRTC's VideoFrame passes retain and release to its buffer, which frees
   * itself at zero.
   */
  public void retain() {
    refCount.incrementAndGet();
  }

  public void release() {
    refCount.decrementAndGet();
  }
}
