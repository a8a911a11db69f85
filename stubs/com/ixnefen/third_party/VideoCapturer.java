// Stand-in for WebRTC's VideoCapturer (com.ixnefen.third_party).
package com.ixnefen.third_party;

import android.content.Context;

public interface VideoCapturer {
  /** The capturer's events. */
  interface CapturerObserver {
    void onCapturerStopped();

    void onCapturerStarted(boolean success, int width, int height, int rotation);

    void onByteBufferFrameCaptured(byte[] data, int width, int height, int stride, int tag, long timestamp);

    void onFrameCaptured(VideoFrame frame);

    void onCaptureError();
  }

  void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer);

  void startCapture(int width, int height, int fps, Runnable onStarted);

  void stopCapture() throws InterruptedException;

  void dispose();
}
