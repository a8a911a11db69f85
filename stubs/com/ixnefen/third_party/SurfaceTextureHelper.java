// Stand-in for WebRTC's SurfaceTextureHelper (com.ixnefen.third_party): the capture thread with
// its handler; no GL texture under the JVM.
package com.ixnefen.third_party;

import android.os.Handler;
import android.os.HandlerThread;

public class SurfaceTextureHelper {
  private final HandlerThread thread;
  private final Handler handler;
  public volatile boolean pauseUpdating;

  private SurfaceTextureHelper(String name) {
    thread = new HandlerThread(name);
    thread.start();
    handler = new Handler(thread.getLooper());
  }

  /**
   * Ignores the shared context and makes no EGL context or texture, unlike WebRTC's helper, which
   * creates both on the new thread.
   */
  public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
    return new SurfaceTextureHelper(threadName);
  }

  public Handler getHandler() {
    return handler;
  }

  public void setPauseUpdating(boolean paused) {
    pauseUpdating = paused;
  }

  public void dispose() {
    thread.quitSafely();
  }
}
