/*
 * Builds an H.264 MediaCodec encoder that is fed through an input surface and leaves its output in
 * the codec until drainOutput pulls it with the shared drain loop.
 */
package com.ixnefen.transcoder.encoder;

import android.media.MediaCodec;
import android.view.Surface;

import com.ixnefen.transcoder.PSLog;

/** H.264 from an input surface, drained by its consumer after each frame. */
public class SurfaceEncoderV19 extends VideoEncoder2 implements RateAdjustable {
  private final Surface inputSurface;

  private SurfaceEncoderV19(MediaCodec codec, EncoderOptions options, int bitRate) {
    super(codec, options.output, bitRate);
    // MediaCodec allows the input surface only after configure and before start, which is why
    // create builds this object between those two calls.
    inputSurface = codec.createInputSurface();
  }

  /** Returns null when no codec takes the format. */
  public static SurfaceEncoderV19 create(EncoderOptions options, int width, int height, int fps,
      int bitRate, int bitRateMode, int iFrameMs) {
    MediaCodec codec = null;
    try {
      codec = createCodec();
      codec.configure(format(width, height, fps, bitRate, bitRateMode, iFrameMs, SURFACE_COLOR),
          null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
      SurfaceEncoderV19 encoder = new SurfaceEncoderV19(codec, options, bitRate);
      codec.start();
      return encoder;
    } catch (Exception e) {
      PSLog.e("SurfaceEncoderV19", "create fail: " + e);
      // Any failure, even after the codec was created, releases the codec before null is returned.
      if (codec != null) {
        codec.release();
      }
      return null;
    }
  }

  public Surface getInputSurface() {
    return inputSurface;
  }

  @Override
  public void drainOutput() {
    drain();
  }
}
