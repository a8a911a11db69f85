// Stand-in for WebRTC's VideoCapturer (com.ixnefen.third_party) under its shortened method names:
// a(w, h, fps, onStarted) starts, g() stops, f() disposes.
package com.ixnefen.third_party;

import android.content.Context;

public interface VideoCapturer {
  /** The capturer's events: a() stopped, a(ok, w, h, rotation) started, a(bytes...) a byte frame, b() error. */
  interface CapturerObserver {
    void a();

    void a(boolean success, int width, int height, int rotation);

    void a(byte[] data, int width, int height, int stride, int tag, long timestamp);

    void onFrameCaptured(VideoFrame frame);

    void b();
  }

  void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer);

  void a(int width, int height, int fps, Runnable onStarted);

  void g() throws InterruptedException;

  void f();
}
