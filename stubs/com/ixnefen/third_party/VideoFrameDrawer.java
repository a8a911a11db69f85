// Stand-in for WebRTC's VideoFrameDrawer (com.ixnefen.third_party): no GL, nothing is drawn.
package com.ixnefen.third_party;

import android.graphics.Matrix;

public class VideoFrameDrawer {
  /**
   * Draws nothing, unlike WebRTC's drawer, which renders the frame.
   */
  public void drawFrame(VideoFrame frame, GlRenderer renderer, Matrix transform, int x, int y,
      int width, int height) {
  }

  public void release() {
  }
}
