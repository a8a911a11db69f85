// Stand-in for the WebRTC-like EGL base (com.ixnefen.third_party): no GL under the JVM, so the
// context is a plain token that sources and encoders share.
package com.ixnefen.third_party;

import android.opengl.EGLContext;

public class EglBase {
  public static final int[] CONFIG_RECORDABLE = new int[0];
  public static final Object lock = new Object();

  /** A shared GL context. */
  public interface Context {
    EGLContext getRawContext();
  }

  /**
   * The raw context is always null, unlike WebRTC's live EGL context.
   */
  private final Context context = () -> null;

  public static EglBase create() {
    return new EglBase();
  }

  public Context getEglBaseContext() {
    return context;
  }

  public void release() {
  }
}
