/*
 * A plain mutable holder: each setter only assigns and nothing is validated. The public fields can
 * also be written directly, so a renderer reads whatever was set last.
 */
package com.ixnefen.transcoder.render;

/** How the encoder renderer maps an input frame onto the output: rotation, flip and sizes. */
public class EncoderParams {
  public int rotation;
  public int flip;
  public Size2 inputSize;
  public Size2 outputSize;
  public int scaleType;
  public int scaleAlign;

  public void setRotation(int rotation) {
    this.rotation = rotation;
  }

  /** 2001 keeps the image, 2003 flips it vertically. */
  public void setFlip(int flip) {
    this.flip = flip;
  }

  public void setSizes(Size2 input, Size2 output, int scaleType) {
    this.inputSize = input;
    this.outputSize = output;
    this.scaleType = scaleType;
  }

  public void setScaleAlign(int scaleAlign) {
    this.scaleAlign = scaleAlign;
  }

  /**
   * An immutable width and height pair; nothing checks that either one is positive.
   */
  public static class Size2 {
    public final int width;
    public final int height;

    public Size2(int width, int height) {
      this.width = width;
      this.height = height;
    }
  }
}
