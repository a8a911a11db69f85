// Stand-in for the GL renderer of the encoder surface (com.ixnefen.third_party): keeps the params.
package com.ixnefen.third_party;

import com.ixnefen.transcoder.render.EncoderParams;

public class GlRenderer {
  public volatile EncoderParams params;

  public void updateParams(EncoderParams params) {
    this.params = params;
  }

  public void release() {
  }
}
