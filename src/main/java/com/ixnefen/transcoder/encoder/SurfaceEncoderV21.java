/*
 * Builds an H.264 MediaCodec encoder in asynchronous mode: frames arrive through its input
 * surface, and each finished packet is copied out and returned to the codec inside the output
 * callback, so no drain call is needed. create sets the callback, configures, creates the surface
 * and starts, in the order MediaCodec requires.
 */
package com.ixnefen.transcoder.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.ixnefen.transcoder.PSLog;

/** H.264 from an input surface; the codec hands packets over in its own callback. */
public class SurfaceEncoderV21 extends VideoEncoder2 {
  private Surface surface;

  private SurfaceEncoderV21(MediaCodec codec, EncoderOptions options, int bitRate) {
    super(codec, options.output, bitRate);
    // The callback must be set before configure for MediaCodec to run asynchronously, so it is set
    // here and create configures only afterwards.
    codec.setCallback(new MediaCodec.Callback() {
      @Override
      public void onInputBufferAvailable(MediaCodec mc, int index) {
      }

      @Override
      public void onOutputBufferAvailable(MediaCodec mc, int index, MediaCodec.BufferInfo info) {
        // deliver copies the bytes, so the buffer can go back to the codec right away.
        deliver(mc.getOutputBuffer(index), info);
        mc.releaseOutputBuffer(index, false);
      }

      @Override
      public void onError(MediaCodec mc, MediaCodec.CodecException e) {
        PSLog.e("SurfaceEncoderV21", "codec error: " + e);
      }

      @Override
      public void onOutputFormatChanged(MediaCodec mc, MediaFormat format) {
      }
    });
  }

  /** Returns null when no codec takes the format. */
  public static SurfaceEncoderV21 create(VideoEncoder2.EncoderOptions options, int width,
      int height, int fps, int bitRate, int bitRateMode, int iFrameMs, int profile) {
    MediaCodec codec = null;
    try {
      codec = createCodec();
      SurfaceEncoderV21 encoder = new SurfaceEncoderV21(codec, options, bitRate);
      MediaFormat format = format(width, height, fps, bitRate, bitRateMode, iFrameMs, SURFACE_COLOR);
      // A profile of 0 or below keeps the codec's default profile and level; a positive one is
      // paired with level 3.1.
      if (profile > 0) {
        format.setInteger(MediaFormat.KEY_PROFILE, profile);
        format.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel31);
      }
      codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
      encoder.surface = codec.createInputSurface();
      codec.start();
      return encoder;
    } catch (Exception e) {
      PSLog.e("SurfaceEncoderV21", "create fail: " + e);
      if (codec != null) {
        codec.release();
      }
      return null;
    }
  }

  public Surface getSurface() {
    return surface;
  }
}
