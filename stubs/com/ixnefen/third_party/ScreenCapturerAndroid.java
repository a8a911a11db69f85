// Stand-in for WebRTC's ScreenCapturerAndroid (com.ixnefen.third_party): no MediaProjection under
// the JVM, so it reports a started capture of the asked size and keeps the capture timestamp.
package com.ixnefen.third_party;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;

public class ScreenCapturerAndroid implements VideoCapturer {
  private final MediaProjection.Callback projectionCallback;
  private CapturerObserver observer;
  public volatile long captureTimestamp;
  private volatile boolean running;

  public ScreenCapturerAndroid(Intent projectionData, MediaProjection.Callback callback) {
    projectionCallback = callback;
  }

  @Override
  public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer) {
    this.observer = observer;
  }

  @Override
  public void a(int width, int height, int fps, Runnable onStarted) {
    running = true;
    observer.a(true, width, height, 0);
    onStarted.run();
  }

  @Override
  public void g() {
    if (running) {
      running = false;
      observer.a();
    }
  }

  @Override
  public void f() {
    g();
    projectionCallback.onStop();
  }

  /** The timestamp given to the next captured frame. */
  public void a(long stamp) {
    captureTimestamp = stamp;
  }
}
