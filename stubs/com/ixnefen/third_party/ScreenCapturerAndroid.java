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
  public void startCapture(int width, int height, int fps, Runnable onStarted) {
    // Reports success at once and delivers no frames, unlike WebRTC's capturer, which starts a
    // MediaProjection virtual display that feeds the helper.
    running = true;
    observer.onCapturerStarted(true, width, height, 0);
    onStarted.run();
  }

  @Override
  public void stopCapture() {
    if (running) {
      running = false;
      observer.onCapturerStopped();
    }
  }

  @Override
  public void dispose() {
    stopCapture();
    projectionCallback.onStop();
  }

  /** The timestamp given to the next captured frame. */
  public void setCaptureTimestamp(long stamp) {
    captureTimestamp = stamp;
  }
}
