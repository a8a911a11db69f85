/*
 * Wraps one MediaCodec H.264 encoder: static helpers build the format and the codec, and
 * subclasses feed it frames. Finished packets are copied into fresh arrays by deliver and handed
 * to the Output with their presentation time and key-frame flag. They come either from the polling
 * drain loop or from a subclass's codec callback. Bit rate changes and key-frame requests go to
 * the running codec as parameter bundles.
 */
package com.ixnefen.transcoder.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;

import java.io.IOException;
import java.nio.ByteBuffer;

/** An H.264 MediaCodec encoder whose packets go to an Output. */
public abstract class VideoEncoder2 {
  static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;

  /** Receives encoded H.264 packets. */
  public interface Output {
    void onEncodedVideo(byte[] data, int length, long ptsUs, boolean keyFrame);
  }

  public static class EncoderOptions {
    private final int width;
    private final int height;
    private final int fps;
    private final int bitRate;
    private final int bitRateMode;
    private final float iFrameInterval;
    final Output output;

    public EncoderOptions(int width, int height, int fps, int bitRate, int bitRateMode,
        float iFrameIntervalSec, Output output) {
      this.width = width;
      this.height = height;
      this.fps = fps;
      this.bitRate = bitRate;
      this.bitRateMode = bitRateMode;
      this.iFrameInterval = iFrameIntervalSec;
      this.output = output;
    }

    public int getWidth() {
      return width;
    }

    public int getHeight() {
      return height;
    }

    public int getFps() {
      return fps;
    }

    public int getBitRate() {
      return bitRate;
    }

    public int getBitRateMode() {
      return bitRateMode;
    }

    /** Seconds between key frames. */
    public float getIFrameInterval() {
      return iFrameInterval;
    }
  }

  protected final MediaCodec codec;
  private final Output output;
  private final int baseBitRate;
  /**
   * Filled by dequeueOutputBuffer in drain; the callback path passes its own info instead.
   */
  private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

  protected VideoEncoder2(MediaCodec codec, Output output, int bitRate) {
    this.codec = codec;
    this.output = output;
    this.baseBitRate = bitRate;
  }

  static MediaFormat format(int width, int height, int fps, int bitRate, int bitRateMode,
      int iFrameMs, int colorFormat) {
    MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
    format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
    format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
    format.setInteger(MediaFormat.KEY_BITRATE_MODE, bitRateMode);
    format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
    // The key-frame interval is given in ms and stored in seconds, so 2500 ms gives 2.5.
    format.setFloat(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameMs / 1000f);
    return format;
  }

  static MediaCodec createCodec() throws IOException {
    return MediaCodec.createEncoderByType(MIME);
  }

  static final int SURFACE_COLOR = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;

  /** Hands every finished packet to the output; returns at the first empty dequeue. */
  public void drain() {
    while (true) {
      // A timeout of 0 makes the dequeue return at once instead of waiting.
      int index = codec.dequeueOutputBuffer(info, 0);
      // A format change carries no data, so the loop just polls again.
      if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
        continue;
      }
      // Any other negative code, such as no buffer being ready yet, ends this pass.
      if (index < 0) {
        return;
      }
      deliver(codec.getOutputBuffer(index), info);
      // Each buffer goes back to the codec, without rendering, once its bytes are copied.
      codec.releaseOutputBuffer(index, false);
    }
  }

  void deliver(ByteBuffer buffer, MediaCodec.BufferInfo info) {
    // Zero-size buffers, such as one carrying only a flag, are skipped, as is everything when
    // there is no output.
    if (buffer == null || info.size == 0 || output == null) {
      return;
    }
    // Copies exactly info.size bytes from info.offset, so the Output owns its array and the codec
    // buffer can be reused.
    byte[] data = new byte[info.size];
    buffer.position(info.offset);
    buffer.get(data, 0, info.size);
    output.onEncodedVideo(data, info.size, info.presentationTimeUs,
        (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0);
  }

  public void requestKeyFrame(boolean now, long timeUs) {
    Bundle params = new Bundle();
    params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
    codec.setParameters(params);
  }

  public void changeBitRate(int bitRate) {
    Bundle params = new Bundle();
    params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitRate);
    codec.setParameters(params);
  }

  /** Scales the configured bit rate, in thousandths. */
  public void setBitRateScale(int permille) {
    // Computed in long so the product cannot overflow. A base of 3,000,000 at 750 per mille gives
    // 3,000,000 * 750 / 1000 = 2,250,000 bits per second.
    changeBitRate((int) ((long) baseBitRate * permille / 1000));
  }

  public void signalEos() {
    codec.signalEndOfInputStream();
  }

  public void release() {
    try {
      // stop throws IllegalStateException when the codec is not running; it is ignored so that
      // release still runs.
      codec.stop();
    } catch (IllegalStateException e) {
      // not started
    }
    codec.release();
  }
}
