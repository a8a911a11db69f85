/*
 * Video source with no capture of its own: callers push in frames and source configuration, which
 * go out to every attached VideoEncoder. The mEncoders lock is held so the list cannot change
 * mid-loop. Its input size is fixed to the format's preview size at construction.
 */
package com.ixnefen.transcoder.source;

import com.ixnefen.transcoder.TranscoderConfigV2;
import com.ixnefen.transcoder.encoder.MediaEncoder;
import com.ixnefen.transcoder.encoder.VideoEncoder;
import com.ixnefen.transcoder.utils.SourceConfig;

public class IdleVideoSource extends VideoSource {

  public IdleVideoSource(int clientId, int sourceId, int dataSourceId, TranscoderConfigV2.SourceFormat format) {
    super(clientId, sourceId, dataSourceId, format);

    // Set only here, so the input size does not follow frames whose width and height differ.
    mVideoInputWidth = format.previewWidth();
    mVideoInputHeight = format.previewHeight();
  }

  public void applySourceConfig(SourceConfig config) {
    synchronized (mEncoders) {
      for (int i = 0, len = mEncoders.size(); i < len; i++) {
        MediaEncoder encoder = mEncoders.get(i);
        if (encoder instanceof VideoEncoder) {
          ((VideoEncoder) encoder).applySourceConfig(
              config.type,
              config.width,
              config.height
          );
        }
      }
    }
  }

  public void feedTextureFrame(int textureId, int width, int height, long stamp) {
    synchronized (mEncoders) {
      for (int i = 0, len = mEncoders.size(); i < len; i++) {
        MediaEncoder encoder = mEncoders.get(i);
        if (encoder instanceof VideoEncoder) {
          ((VideoEncoder) encoder).feedTextureFrame(
              textureId,
              width,
              height,
              stamp
          );
        }
      }
    }
  }

  /**
   * The size argument is not forwarded, and width is passed as the stride, so each row is taken to
   * be width long.
   */
  public void feedBufferFrame(byte[] data, int size, int width, int height, int textureId, long stamp) {
    synchronized (mEncoders) {
      for (int i = 0, len = mEncoders.size(); i < len; i++) {
        MediaEncoder encoder = mEncoders.get(i);
        if (encoder instanceof VideoEncoder) {
          ((VideoEncoder) encoder).feedBufferFrame(data, width, height, width, textureId, stamp);
        }
      }
    }
  }
}
