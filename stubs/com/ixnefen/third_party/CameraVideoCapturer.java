// Stand-in for WebRTC's CameraVideoCapturer (com.ixnefen.third_party): its camera events, a(String)
// being the error.
package com.ixnefen.third_party;

public interface CameraVideoCapturer extends VideoCapturer {
  interface CameraEventsHandler {
    void a(String description);

    void a();

    void b();

    void b(String description);

    void c();

    void c(String description);
  }
}
