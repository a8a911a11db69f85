// Stand-in for WebRTC's Camera1Enumerator (com.ixnefen.third_party): names the camera of a facing.
package com.ixnefen.third_party;

import android.hardware.Camera;

public class Camera1Enumerator {
  /** The name of the first camera facing this way, or null when there is none. */
  public static String getDeviceName(int facing) {
    Camera.CameraInfo info = new Camera.CameraInfo();
    for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
      Camera.getCameraInfo(i, info);
      if (info.facing == facing) {
        return "Camera " + i;
      }
    }
    return null;
  }
}
