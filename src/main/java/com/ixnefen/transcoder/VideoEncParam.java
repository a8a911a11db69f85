/*
 * Immutable holder of a video track's source id and encode settings; SinkFormat.toPushConfig
 * creates it and VEConfig.fromPushConfig4Rec reads its package-private fields.
 */
package com.ixnefen.transcoder;

/** Video encode parameters of a push config. */
public class VideoEncParam {
  private final int vDatasource;
  final int width;
  final int height;
  final int fps;
  final int bitrate;
  final float gopSec;

  public VideoEncParam(int vDatasource, int width, int height, int fps, int bitrate, float gopSec) {
    this.vDatasource = vDatasource;
    this.width = width;
    this.height = height;
    this.fps = fps;
    this.bitrate = bitrate;
    this.gopSec = gopSec;
  }

  public int getVDatasource() {
    return vDatasource;
  }
}
