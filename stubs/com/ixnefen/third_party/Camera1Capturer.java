// Stand-in for WebRTC's Camera1Capturer (com.ixnefen.third_party) on
// android.hardware.Camera: starts and stops the camera and sets torch, exposure, focus and zoom;
// no GL frames under the JVM.
package com.ixnefen.third_party;

import android.content.Context;
import android.hardware.Camera;

public class Camera1Capturer implements CameraVideoCapturer {
  private final CameraEventsHandler events;
  private volatile int cameraIndex;
  private CapturerObserver observer;
  private Camera camera;

  /**
   * captureToTexture is ignored here, whereas WebRTC's Camera1Capturer uses it to choose texture
   * or byte-buffer frames.
   */
  public Camera1Capturer(String deviceName, CameraEventsHandler events, boolean captureToTexture,
      boolean unused) {
    this.events = events;
    cameraIndex = deviceName == null ? 0 : Integer.parseInt(deviceName.replaceAll("\\D", ""));
  }

  @Override
  public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer) {
    this.observer = observer;
  }

  @Override
  public synchronized void startCapture(int width, int height, int fps, Runnable onStarted) {
    try {
      camera = Camera.open(cameraIndex);
      Camera.CameraInfo info = new Camera.CameraInfo();
      Camera.getCameraInfo(cameraIndex, info);
      camera.startPreview();
      observer.onCapturerStarted(true, width, height, info.orientation);
    } catch (RuntimeException e) {
      camera = null;
      events.onCameraError(e.getMessage());
      observer.onCapturerStarted(false, 0, 0, 0);
    }
    onStarted.run();
  }

  @Override
  public synchronized void stopCapture() {
    if (camera != null) {
      camera.stopPreview();
      camera.release();
      camera = null;
      observer.onCapturerStopped();
    }
  }

  @Override
  public void dispose() {
    stopCapture();
  }

  /** Switches to the camera facing this way. */
  public synchronized void switchCamera(int facing, Runnable done) {
    String name = Camera1Enumerator.getDeviceName(facing);
    if (name == null) {
      events.onCameraError("No camera facing " + facing);
      return;
    }
    boolean running = camera != null;
    stopCapture();
    cameraIndex = Integer.parseInt(name.replaceAll("\\D", ""));
    if (running) {
      startCapture(0, 0, 0, done == null ? () -> { } : done);
    }
  }

  private Camera.Parameters params() {
    return camera == null ? null : camera.getParameters();
  }

  /** Torch on or off; false when the camera has none. */
  public synchronized boolean setTorch(boolean on) {
    Camera.Parameters p = params();
    if (p == null || p.getSupportedFlashModes() == null) {
      return false;
    }
    p.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
    camera.setParameters(p);
    return true;
  }

  public synchronized void setExposureCompensation(int exposure) {
    Camera.Parameters p = params();
    if (p != null) {
      p.setExposureCompensation(exposure);
      camera.setParameters(p);
    }
  }

  public synchronized int getMaxExposureCompensation() {
    Camera.Parameters p = params();
    return p == null ? 0 : p.getMaxExposureCompensation();
  }

  public synchronized int getMinExposureCompensation() {
    Camera.Parameters p = params();
    return p == null ? 0 : p.getMinExposureCompensation();
  }

  public synchronized float getExposureCompensationStep() {
    Camera.Parameters p = params();
    return p == null ? 0 : p.getExposureCompensationStep();
  }

  /** Focus at a point of the view, -1..1 each way; no-op under the stand-in. */
  public void setFocus(float x, float y) {
  }

  public synchronized int getMaxZoom() {
    Camera.Parameters p = params();
    return p == null || !p.isZoomSupported() ? 0 : p.getMaxZoom();
  }

  public synchronized void setZoom(int zoom) {
    Camera.Parameters p = params();
    if (p != null && p.isZoomSupported()) {
      p.setZoom(zoom);
      camera.setParameters(p);
    }
  }
}
