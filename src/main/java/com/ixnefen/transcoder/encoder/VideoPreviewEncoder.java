/*
 * Shows frames on screen through a TextureViewRenderer added to a container the caller supplies,
 * using the media-encoder interface. initRenderer must run on the UI thread before frames arrive,
 * because onFrame passes every frame to the renderer; destroy releases the renderer and removes it
 * from the container. A scale type set before the renderer exists is stored and applied when the
 * renderer is created.
 */
package com.ixnefen.transcoder.encoder;

import android.support.annotation.UiThread;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixnefen.third_party.EglBase;
import com.ixnefen.third_party.VideoFrame;
import com.ixnefen.transcoder.PSLog;
import com.ixnefen.transcoder.Transcoder;
import com.ixnefen.transcoder.TranscoderCallbacks;
import com.ixnefen.transcoder.view.TextureViewRenderer;

public class VideoPreviewEncoder extends SizedMediaEncoder {

  private static final String TAG = "VideoPreview";

  private final ViewGroup container;
  private final EglBase.Context eglContext;
  private final TextureView.SurfaceTextureListener textureListener;
  private final TranscoderCallbacks.PreviewCallback previewCallback;
  private TextureViewRenderer renderer;
  private int scaleType = 1002;
  /**
   * Makes the preview size callback fire only for the first frame; later size changes are not
   * reported.
   */
  private boolean previewReported;
  private final boolean mirrored;

  public VideoPreviewEncoder(
      int encoderId,
      int width,
      int height,
      ViewGroup container,
      EglBase.Context eglContext,
      TextureView.SurfaceTextureListener textureListener,
      TranscoderCallbacks.PreviewCallback previewCallback,
      boolean mirrored) {
    super(encoderId, 1, width, height);
    this.container = container;
    this.eglContext = eglContext;
    this.textureListener = textureListener;
    this.previewCallback = previewCallback;
    this.mirrored = mirrored;
  }

  @Override
  public void onFrame(VideoFrame videoFrame) {
    if (!previewReported) {
      previewReported = true;
      if (previewCallback != null) {
        previewCallback.onPreviewSizeChanged(
            videoFrame.getBuffer().getWidth(), videoFrame.getBuffer().getHeight());
      }
    }
    renderer.onFrame(videoFrame);
  }

  @UiThread
  public void initRenderer(int videoSizeAlign) {
    renderer = new TextureViewRenderer(container.getContext(), textureListener, videoSizeAlign, mirrored);
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);

    container.addView(
        renderer,
        lp);

    // If init throws, the error is reported and the stored scale type is not applied, but the view
    // stays in the container.
    try {
      renderer.init(eglContext, null);
    } catch (Exception e) {
      Transcoder.onError(e, 1008);
      return;
    }
    renderer.setScaleType(scaleType);
  }

  @Override
  @UiThread
  public void destroy() {
    PSLog.s(TAG, "destroy");
    super.destroy();
    // If release throws, the error is reported and the renderer view is not removed from the
    // container.
    try {
      renderer.release();
    } catch (Exception e) {
      Transcoder.onError(e, 1008);
      return;
    }
    container.removeView(renderer);
  }

  /**
   * Only originScaleType is stored and passed to the renderer; the scale argument is ignored.
   */
  @Override
  public void setScaleType(int originScaleType, int scale) {
    scaleType = originScaleType;
    if (renderer != null) {
      renderer.setScaleType(scaleType);
    }
  }

  @Override
  public void requestKeyFrame() {
  }

  @Override
  public void setMuted(boolean muted) {
  }

  public void updateOrientation(int orientation) {
    if (renderer != null) {
      renderer.updateOrientation(orientation);
    }
  }

  /**
   * Returns null until initRenderer has run.
   */
  public TextureView getTextureView(){
    return renderer;
  }
}
