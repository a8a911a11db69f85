// Stand-in for the GL preview renderer (a TextureView drawing frames with EGL): no GL under the
// JVM, so it is a plain TextureView that counts the frames it is given.
package com.ixnefen.transcoder.view;

import android.content.Context;
import android.view.TextureView;

import com.ixnefen.third_party.EglBase;
import com.ixnefen.third_party.VideoFrame;

public class TextureViewRenderer extends TextureView {
  public volatile int frames;
  public volatile int scaleType;
  public volatile int orientation;
  public final boolean mirrored;

  public TextureViewRenderer(Context context, SurfaceTextureListener listener, int orientation,
      boolean mirrored) {
    super(context);
    setSurfaceTextureListener(listener);
    this.orientation = orientation;
    this.mirrored = mirrored;
  }

  public void init(EglBase.Context sharedContext, int[] configAttributes) {
  }

  public void onFrame(VideoFrame frame) {
    frames++;
  }

  public void setScaleType(int scaleType) {
    this.scaleType = scaleType;
  }

  public void updateOrientation(int orientation) {
    this.orientation = orientation;
  }

  public void release() {
  }
}
