// Stand-in for the native audio encoder that a native capture (RecEncCapture) feeds directly.
package com.ixnefen.transcoder.encoder;

import com.ixnefen.transcoder.PslStreamingCallback;

public class NativeAudioEncoder extends MediaEncoder {
  public NativeAudioEncoder(int mode, int sourceId, PslStreamingCallback.Cmd.AEConfig config) {
    super(mode, 2, sourceId, config.getEid());
  }

  /** The handle the native capture binds to. */
  public long getNativeHandle() {
    return getId();
  }
}
