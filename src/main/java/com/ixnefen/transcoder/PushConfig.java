/*
 * Immutable bundle of a destination URL, a mode and lists of audio, video and data track
 * parameters. SinkFormat.toPushConfig builds it, and the recording factories in
 * PslStreamingCallback.Cmd read it. The lists are stored as passed in, not copied, so later
 * changes to them show through.
 */
package com.ixnefen.transcoder;

import java.util.List;

/** The encode parameters of one sink, as handed to the push library. */
public class PushConfig {
  private final String url;
  /**
   * mode has no getter and is used only by toString.
   */
  private final int mode;
  private final List<AudioEncParam> audioParam;
  private final List<VideoEncParam> videoParam;
  private final List<DataEncParam> dataParam;

  public PushConfig(String url, int mode, List<AudioEncParam> audioParam,
      List<VideoEncParam> videoParam, List<DataEncParam> dataParam) {
    this.url = url;
    this.mode = mode;
    this.audioParam = audioParam;
    this.videoParam = videoParam;
    this.dataParam = dataParam;
  }

  public String getUrl() {
    return url;
  }

  public List<AudioEncParam> getAudioParam() {
    return audioParam;
  }

  public List<VideoEncParam> getVideoParam() {
    return videoParam;
  }

  public List<DataEncParam> getDataParam() {
    return dataParam;
  }

  @Override
  public String toString() {
    // Calls size() on every list, so a null list makes toString throw.
    return "PushConfig{" + url + ", mode " + mode + ", audio " + audioParam.size() + ", video "
        + videoParam.size() + ", data " + dataParam.size() + "}";
  }
}
