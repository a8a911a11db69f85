// Stand-in for WebRTC's CameraVideoCapturer (com.ixnefen.third_party): its camera events,
// onCameraError being the error.
package com.ixnefen.third_party;

public interface CameraVideoCapturer extends VideoCapturer {
  interface CameraEventsHandler {
    void onCameraError(String description);

    void a();

    void b();

    void b(String description);

    void c();

    void c(String description);
  }
}
