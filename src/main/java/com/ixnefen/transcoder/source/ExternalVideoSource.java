/*
 * Declares a video source that renders into encoder input surfaces on its own, so it must hear of
 * each surface swap: first the pre-restart call with the old surface, then the post-restart call
 * with the new one.
 */
package com.ixnefen.transcoder.source;

import android.view.Surface;

import com.ixnefen.transcoder.TranscoderConfigV2;
import com.ixnefen.transcoder.encoder.VideoEncoder;

/** A video source that draws into its encoders' input surfaces itself. */
public abstract class ExternalVideoSource extends VideoSource {

  protected ExternalVideoSource(int mode, int type, int id, TranscoderConfigV2.SourceFormat format) {
    super(mode, type, id, format);
  }

  /** The encoder's surface is about to go away. */
  public abstract void onEncoderPreRestart(VideoEncoder encoder, Surface surface);

  /** The encoder draws into a new surface. */
  public abstract void onEncoderPostRestart(VideoEncoder encoder, Surface surface);
}
