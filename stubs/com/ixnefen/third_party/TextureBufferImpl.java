// Stand-in for WebRTC's TextureBufferImpl (com.ixnefen.third_party): a texture id and type
// that a preprocessor may swap.
package com.ixnefen.third_party;

public class TextureBufferImpl implements VideoFrame.TextureBuffer {
  private final int width;
  private final int height;
  private volatile int textureId;
  private volatile Type type;

  public TextureBufferImpl(int width, int height, int textureId, Type type) {
    this.width = width;
    this.height = height;
    this.textureId = textureId;
    this.type = type;
  }

  /** Replaces the texture. */
  public void replaceTexture(int textureId, Type type) {
    this.textureId = textureId;
    this.type = type;
  }

  @Override
  public int getTextureId() {
    return textureId;
  }

  public Type getType() {
    return type;
  }

  @Override
  public int getWidth() {
    return width;
  }

  @Override
  public int getHeight() {
    return height;
  }
}
