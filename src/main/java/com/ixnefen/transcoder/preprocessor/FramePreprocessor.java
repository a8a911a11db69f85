/*
 * Hooks that follow a GL surface's lifecycle and preview frames, plus a per-frame texture step
 * whose return code decides what reaches the encoders.
 */
package com.ixnefen.transcoder.preprocessor;

/**
 * Processes camera textures before they reach the encoders (beauty filters and the like).
 * preprocess returns -1 or 0 to drop the frame, -2 to keep its texture, else a new texture id.
 */
public interface FramePreprocessor {
  boolean needRotateDisplay();

  int getTargetType();

  void onPreviewFrame(byte[] data);

  void onSurfaceCreated();

  void onSurfaceChanged(int width, int height);

  void onSurfaceDestroyed();

  int preprocess(int textureId, int width, int height, long timestampNs);
}
