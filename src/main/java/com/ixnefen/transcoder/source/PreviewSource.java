/*
 * Shows a camera preview by opening a legacy Camera and pointing it at the SurfaceTexture of a
 * TextureView that the constructor adds to fill the container. Opening the camera and the texture
 * arriving can happen in either order: start attaches the texture if it already exists, and
 * onSurfaceTextureAvailable attaches it if the camera is already open. These paths, stop and
 * setRotation synchronize on the source, so they don't interleave. Failures in start go to
 * Transcoder.onError with code 1001 and return -1.
 */
package com.ixnefen.transcoder.source;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.ViewGroup;

import com.ixnefen.transcoder.PSLog;
import com.ixnefen.transcoder.Transcoder;
import com.ixnefen.transcoder.TranscoderConfigV2;

/**
 * Camera preview without GL: the camera draws straight into a TextureView in the preview
 * container. Built on the main thread.
 */
public class PreviewSource extends VideoSource implements TextureView.SurfaceTextureListener {
  private static final String TAG = "PreviewSource";

  private final ViewGroup container;
  private final TextureView view;
  private final int cameraId;
  private volatile int rotation;
  private Camera camera;
  private SurfaceTexture texture;

  public PreviewSource(int tcsMode, int surfaceRotation, ViewGroup container,
      TranscoderConfigV2.SourceFormat format, int cameraId) {
    // Type 1 is the camera type; the id comes from the config's allocator and can later be
    // replaced through assignOfficialId.
    super(tcsMode, 1, TranscoderConfigV2.allocDataSourceId(), format);
    this.container = container;
    this.cameraId = cameraId;
    // Stored in degrees, since setDisplayOrientation takes degrees.
    rotation = TranscoderConfigV2.rotationToDegree(surfaceRotation);
    view = new TextureView(container.getContext());
    view.setSurfaceTextureListener(this);
    container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
  }

  @Override
  public synchronized int start() {
    // A second start while the camera is open does nothing and still reports success.
    if (camera != null) {
      return 0;
    }
    try {
      camera = Camera.open(cameraId);
      Camera.Parameters params = camera.getParameters();
      // The preview size is set before startPreview; a size the camera rejects makes setParameters
      // throw, and the catch turns that into -1.
      params.setPreviewSize(mSourceFormat.previewWidth(), mSourceFormat.previewHeight());
      camera.setParameters(params);
      camera.setDisplayOrientation(rotation);
      // With no texture yet, preview starts without a target and onSurfaceTextureAvailable
      // attaches one later.
      if (texture != null) {
        camera.setPreviewTexture(texture);
      }
      camera.startPreview();
    } catch (Exception e) {
      Transcoder.onError(e, 1001);
      return -1;
    }
    // Reached only on success, so after a failure the input size keeps its previous value.
    mVideoInputWidth = mSourceFormat.previewWidth();
    mVideoInputHeight = mSourceFormat.previewHeight();
    return 0;
  }

  @Override
  public synchronized void stop() {
    if (camera != null) {
      // Preview stops before release, and clearing the field lets a later start open the camera
      // again.
      camera.stopPreview();
      camera.release();
      camera = null;
    }
  }

  public synchronized void setRotation(int degrees) {
    // Kept even with no camera open, so the next start applies it.
    rotation = degrees;
    if (camera != null) {
      camera.setDisplayOrientation(degrees);
    }
  }

  /** Stops the camera and, when asked, takes the view out of the container. */
  public void destroyPreview(boolean removeView) {
    // The camera stops first; with removeView false the TextureView stays in the container.
    stop();
    if (removeView) {
      container.removeView(view);
    }
  }

  @Override
  public synchronized void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    // Kept so that a start arriving later can attach it.
    texture = surface;
    if (camera != null) {
      try {
        // A failure here is only logged, not reported through Transcoder.onError.
        camera.setPreviewTexture(surface);
      } catch (Exception e) {
        PSLog.e(TAG, "setPreviewTexture fail: " + e);
      }
    }
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
  }

  @Override
  public synchronized boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    // Returning true lets the TextureView release the texture; clearing the field stops a later
    // start from attaching it.
    texture = null;
    return true;
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface) {
  }
}
