/*
 * Immutable holder of one audio track's source id, format and encode settings;
 * AEConfig.fromPushConfig4Rec reads it to build a recording encoder.
 */
package com.ixnefen.transcoder;

/** Audio encode parameters of a push config. */
public class AudioEncParam {
  private final int aDatasource;
  private final int aFormat;
  /**
   * These package-private fields are read directly by classes in the same package, which is why
   * they have no getters.
   */
  final int sampleRate;
  final int channel;
  final int bitrate;

  public AudioEncParam(int aDatasource, int aFormat, int sampleRate, int channel, int bitrate) {
    this.aDatasource = aDatasource;
    this.aFormat = aFormat;
    this.sampleRate = sampleRate;
    this.channel = channel;
    this.bitrate = bitrate;
  }

  public int getADatasource() {
    return aDatasource;
  }

  public int getAFormat() {
    return aFormat;
  }
}
