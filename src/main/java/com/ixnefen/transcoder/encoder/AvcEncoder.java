/*
 * Builds a started H.264 MediaCodec encoder for planar YUV input and feeds it frames and end of
 * stream. create picks the starting rate, configures the codec through the inherited createCodec
 * and format helpers, and passes codec, output and rate to VideoEncoder2. inputYuvFrame packs the
 * Y, U and V planes back to back into one input buffer. Both feed methods wait at most 10 ms for a
 * buffer.
 */
package com.ixnefen.transcoder.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;

import com.ixnefen.transcoder.PSLog;

import java.nio.ByteBuffer;

/** H.264 from I420 byte frames (codec API 16). */
public class AvcEncoder extends VideoEncoder2 {
  private static final String TAG = "AvcEncoder";

  private AvcEncoder(MediaCodec codec, Output output, int bitRate) {
    super(codec, output, bitRate);
  }

  /**
   * Returns null when no codec takes the format. The frame size is swapped for rotated input;
   * startBitRate, when set, is the starting rate.
   */
  public static AvcEncoder create(EncoderOptions options, int width, int height, int fps,
      int bitRate, int bitRateMode, int iFrameMs, int startBitRate, boolean sizeSwapped, int rotation) {
    // A zero or negative startBitRate falls back to bitRate. For example, (1200000, 800000) starts
    // at 800000.
    int rate = startBitRate > 0 ? startBitRate : bitRate;
    MediaCodec codec = null;
    try {
      codec = createCodec();
      // With sizeSwapped set, a 720x1280 request is configured as 1280x720.
      codec.configure(format(sizeSwapped ? height : width, sizeSwapped ? width : height, fps, rate,
              bitRateMode, iFrameMs, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar),
          null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
      codec.start();
      return new AvcEncoder(codec, options.output, rate);
    } catch (Exception e) {
      PSLog.e(TAG, "create fail, rotation " + rotation + ": " + e);
      // A codec that failed during configure or start is released, so nothing stays allocated when
      // null is returned.
      if (codec != null) {
        codec.release();
      }
      return null;
    }
  }

  /** Copies one I420 frame (Y at 0, U at offsetU, V at offsetV) into the codec. */
  public void inputYuvFrame(byte[] i420, int stride, int height, int offsetU, int offsetV,
      long timestampUs) {
    int index = codec.dequeueInputBuffer(10_000);
    // When no input slot frees up within 10 ms, the frame is dropped.
    if (index < 0) {
      return;
    }
    ByteBuffer buffer = codec.getInputBuffer(index);
    // Each chroma plane is a quarter of the luma plane. With stride 720 and height 1280: luma is
    // 921600 bytes, each chroma plane is 360 x 640 = 230400, and 1382400 bytes are queued in
    // total.
    int chroma = stride / 2 * (height / 2);
    buffer.clear();
    buffer.put(i420, 0, stride * height);
    // U and V are read from their given offsets, so the source array need not hold the planes back
    // to back.
    buffer.put(i420, offsetU, chroma);
    buffer.put(i420, offsetV, chroma);
    codec.queueInputBuffer(index, 0, buffer.position(), timestampUs, 0);
  }

  /** Returns true when the end-of-stream buffer was queued. */
  public boolean signalEndOfStream() {
    int index = codec.dequeueInputBuffer(10_000);
    if (index < 0) {
      return false;
    }
    // Queues an empty buffer carrying only the end-of-stream flag. A false return means no slot
    // was free and the call can be repeated.
    codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    return true;
  }
}
