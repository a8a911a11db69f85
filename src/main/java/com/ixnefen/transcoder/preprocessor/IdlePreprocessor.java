/*
 * Implements every preprocessor hook as a no-op, so frames reach the encoders untouched.
 */
package com.ixnefen.transcoder.preprocessor;

/** Passes every frame through unchanged. */
public class IdlePreprocessor implements FramePreprocessor {
  /** GLES11Ext.GL_TEXTURE_EXTERNAL_OES */
  private static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;

  @Override
  public boolean needRotateDisplay() {
    // No display rotation is asked for.
    return false;
  }

  @Override
  public int getTargetType() {
    return GL_TEXTURE_EXTERNAL_OES;
  }

  @Override
  public void onPreviewFrame(byte[] data) {
  }

  @Override
  public void onSurfaceCreated() {
  }

  @Override
  public void onSurfaceChanged(int width, int height) {
  }

  @Override
  public void onSurfaceDestroyed() {
  }

  @Override
  public int preprocess(int textureId, int width, int height, long timestampNs) {
    // -2 means keep the incoming texture, so every frame passes on with its own id.
    return -2;
  }
}
