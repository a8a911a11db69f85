/*
 * Holds the state shared by the frame consumers that sit between a video source and an H.264
 * encoder: the options, a frame-rate limiter, the current input and output sizes, orientation and
 * flip flags. Almost every method is an empty hook that a concrete consumer overrides. The few
 * concrete ones only store values in volatile fields, so another thread sees the newest size,
 * orientation or flip on its next read. onFrame is the entry point for frames and simply forwards
 * to consumeFrame.
 */
package com.ixnefen.transcoder.encoder;

import android.opengl.EGLContext;
import android.view.Surface;

import com.ixnefen.third_party.VideoFrame;
import com.ixnefen.transcoder.utils.ThrottleLogger;

/**
 * Turns the frames of a video encoder into H.264: the shared settings of the byte-buffer and
 * surface consumers. Width and height start at the output size.
 */
public abstract class SecondaryFrameConsumer {

  /**
   * Encoder options plus a rotation and a transform flag; every base value, including the output,
   * is copied from the given options.
   */
  public static class FrameConsumerOptions extends VideoEncoder2.EncoderOptions {
    private final int rotation;
    private final boolean needsTransform;

    public FrameConsumerOptions(VideoEncoder2.EncoderOptions options, int rotation,
        boolean needsTransform) {
      super(options.getWidth(), options.getHeight(), options.getFps(), options.getBitRate(),
          options.getBitRateMode(), options.getIFrameInterval(), options.output);
      this.rotation = rotation;
      this.needsTransform = needsTransform;
    }

    public int getRotation() {
      return rotation;
    }

    public boolean needsTransform() {
      return needsTransform;
    }
  }

  protected final FrameConsumerOptions frameOptions;
  protected final VideoEncoder2.EncoderOptions encoderOptions;
  protected final RateLimiter frameRateLimiter;
  protected final ThrottleLogger frameDropLogger = new ThrottleLogger(125);
  protected volatile int width;
  protected volatile int height;
  protected volatile int outWidth;
  protected volatile int outHeight;
  protected int cameraFace;
  protected int rotation;
  protected volatile int orientation;
  protected volatile boolean flipVertical;
  protected volatile boolean mirrored;

  public SecondaryFrameConsumer(FrameConsumerOptions frameOptions,
      VideoEncoder2.EncoderOptions encoderOptions) {
    this.frameOptions = frameOptions;
    this.encoderOptions = encoderOptions;
    // One frame slot per 1000/fps ms, so 30 fps gives 33 ms. An fps of 0 or below is clamped to 1,
    // giving 1000 ms.
    frameRateLimiter = new RateLimiter(1000L / Math.max(1, frameOptions.getFps()));
    width = outWidth = encoderOptions.getWidth();
    height = outHeight = encoderOptions.getHeight();
    orientation = frameOptions.getRotation();
  }

  public void start(boolean outputOnly) {
  }

  public void start(EGLContext sharedContext) {
  }

  public void consumeFrame(VideoFrame frame) {
  }

  public void onFrame(VideoFrame frame) {
    consumeFrame(frame);
  }

  public void drainEncoder() {
  }

  public void signalEos() {
  }

  public void requestKeyFrame() {
  }

  public void changeBitRate(int bitRate) {
  }

  public void setBitRateScale(float scale) {
  }

  public void setScaleType(int scaleType, int scaleAlign) {
  }

  /**
   * Changes only the output size; width and height keep the value set in the constructor.
   */
  public void updateEncoderOutputSize(int width, int height) {
    outWidth = width;
    outHeight = height;
  }

  public void updateOrientation(int orientation) {
    this.orientation = orientation;
  }

  public void setFlipVertical(boolean flipVertical) {
    this.flipVertical = flipVertical;
  }

  public void resetBaseTs() {
  }

  public void stop() {
  }

  public void release(int reason) {
  }

  public abstract Surface getEncoderSurface();
}
