// Stand-in for the GL surface an encoder draws into (com.ixnefen.third_party): no GL under the
// JVM, so nothing is drawn.
package com.ixnefen.third_party;

import android.opengl.EGLContext;
import android.view.Surface;

public class EglSurface {
  public static class EglSharedContext {
    public final EGLContext context;

    public EglSharedContext(EGLContext context) {
      this.context = context;
    }
  }

  public EglSurface(EglSharedContext sharedContext, int[] config) {
  }

  public void createSurface(Surface surface) {
  }

  public void makeCurrent() {
  }

  public void swapBuffers(long presentationTimeNs) {
  }

  public void release() {
  }
}
