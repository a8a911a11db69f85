/*
 * Adds to MediaSource the video input size, the source format and camera controls that do nothing
 * by default: setters ignore their input, getters return 0 and toggleTorch returns false.
 */
package com.ixnefen.transcoder.source;

import com.ixnefen.transcoder.TranscoderConfigV2;

/** A video source; camera controls do nothing unless a camera source overrides them. */
public abstract class VideoSource extends MediaSource {
  /**
   * Volatile because a subclass writes the size when it starts, as PreviewSource does after
   * opening the camera, and other threads read it.
   */
  protected volatile int mVideoInputWidth;
  protected volatile int mVideoInputHeight;
  protected final TranscoderConfigV2.SourceFormat mSourceFormat;

  protected VideoSource(int mode, int type, int id, TranscoderConfigV2.SourceFormat format) {
    super(mode, type, id);
    mSourceFormat = format;
  }

  /** Takes the data source id that the push config names. */
  public void assignOfficialId(int id) {
    // Overwrites the allocated id; mId is volatile, so readers on any thread see the new one.
    mId = id;
  }

  public void switchCamera(int cameraId) {
  }

  public boolean toggleTorch(boolean on) {
    return false;
  }

  public void setExposure(int value) {
  }

  public int getMaxExposure() {
    return 0;
  }

  public int getMinExposure() {
    return 0;
  }

  public float getExposureStep() {
    return 0;
  }

  public void setFocus(float x, float y) {
  }

  public int getMaxZoom() {
    return 0;
  }

  public void setZoom(int zoom) {
  }
}
