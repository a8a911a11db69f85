/*
 * Abstract media encoder that also implements OutputSizeListener and makes each subclass accept a
 * scale type with a scale value.
 */
package com.ixnefen.transcoder.encoder;

import com.ixnefen.third_party.OutputSizeListener;

public abstract class SizedMediaEncoder extends MediaEncoder
    implements OutputSizeListener {

  public SizedMediaEncoder(
      int encoderId, int mediaType, int width, int height) {
    super(encoderId, mediaType, width, height);
  }

  public abstract void setScaleType(int originScaleType, int scale);
}
