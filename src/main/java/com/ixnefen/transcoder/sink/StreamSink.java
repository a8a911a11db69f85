/*
 * Represents one output of the transcoder, either a push or a local record file, chosen by flag.
 * Encoded audio and video arrive through the StreamOutput.StreamSink callbacks. A record sink
 * writes raw packet bytes to its file; a push sink forwards them with its id to the push
 * interface. release marks the sink done and closes the file, after which nothing more is written
 * or pushed.
 */
package com.ixnefen.transcoder.sink;

import android.net.Uri;

import com.ixnefen.transcoder.PSLog;
import com.ixnefen.transcoder.PushConfig;
import com.ixnefen.transcoder.SetPushConfigInterface;
import com.ixnefen.transcoder.StreamConfig;
import com.ixnefen.transcoder.StreamOutput;
import com.ixnefen.transcoder.TranscoderConfigV2;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One output of the core, a push (flag 0) or a local record (flag 1). It knows its sources and
 * encoders by id. A push hands encoded data to the push library; a record writes each packet as
 * it comes to the file its URL names, until it is released.
 */
public class StreamSink implements StreamOutput.StreamSink {
  private final SetPushConfigInterface pushInterface;
  private final int id;
  private final int flag;
  private final int tcsMode;
  private final int mode;
  private final int videoSourceId;
  private final List<Integer> audioSourceIds;
  private final int fpsReportInterval;
  private volatile StreamConfig config;
  private volatile PushConfig pushConfig;
  private volatile int videoEncoderId = -1;
  private volatile int audioEncoderId = -1;
  private volatile boolean released;
  private final OutputStream file;

  private StreamSink(SetPushConfigInterface pushInterface, int flag, int tcsMode, int mode,
      int videoSourceId, List<Integer> audioSourceIds, StreamConfig config, PushConfig pushConfig,
      int fpsReportInterval) throws IOException {
    // The file is opened before an id is allocated, so a failed open throws out of the constructor
    // without using up an id.
    this.file = flag == 1 ? new FileOutputStream(Uri.parse(pushConfig.getUrl()).getPath()) : null;
    this.pushInterface = pushInterface;
    this.id = TranscoderConfigV2.allocDataSourceId();
    this.flag = flag;
    this.tcsMode = tcsMode;
    this.mode = mode;
    this.videoSourceId = videoSourceId;
    // A copy, so later changes to the caller's list do not reach this sink.
    this.audioSourceIds = new ArrayList<>(audioSourceIds);
    this.config = config;
    this.pushConfig = pushConfig;
    this.fpsReportInterval = fpsReportInterval;
  }

  public static StreamSink create(SetPushConfigInterface pushInterface, int flag, int tcsMode,
      int mode, int videoSourceId, List<Integer> audioSourceIds, StreamConfig config,
      PushConfig pushConfig, int fpsReportInterval) {
    // A missing collaborator gives null instead of a sink, and so does a record file that cannot
    // be opened.
    if (pushInterface == null || config == null || pushConfig == null) {
      return null;
    }
    try {
      return new StreamSink(pushInterface, flag, tcsMode, mode, videoSourceId, audioSourceIds,
          config, pushConfig, fpsReportInterval);
    } catch (IOException e) {
      PSLog.e("StreamSink", "record file: " + e);
      return null;
    }
  }

  public int getId() {
    return id;
  }

  /**
   * getId, getSinkId and getTaskId all return the same allocated id.
   */
  public int getSinkId() {
    return id;
  }

  @Override
  public int getTaskId() {
    return id;
  }

  public int getFlag() {
    return flag;
  }

  public int getMode() {
    return mode;
  }

  public int getTrackId() {
    return 0;
  }

  public StreamConfig getConfig() {
    return config;
  }

  public void setConfig(StreamConfig config) {
    this.config = config;
  }

  public int getVideoSourceId() {
    return videoSourceId;
  }

  public List<Integer> getAudioSourceIds() {
    return audioSourceIds;
  }

  public int getVideoEncoderId() {
    return videoEncoderId;
  }

  public void setVideoEncoderId(int videoEncoderId) {
    this.videoEncoderId = videoEncoderId;
  }

  public int getAudioEncoderId() {
    return audioEncoderId;
  }

  public void setAudioEncoderId(int audioEncoderId) {
    this.audioEncoderId = audioEncoderId;
  }

  /** Where an audio encoder of this sink writes. */
  public StreamOutput.StreamSink getAudioOutput() {
    return this;
  }

  @Override
  public void onEncodedAudio(int trackId, byte[] data, int length, long timestampUs, long pzvt,
      long sourceTime) {
    // A record sink always takes the file path; released is checked inside record, under the same
    // lock as release.
    if (file != null) {
      record(data, length);
    } else if (!released) {
      pushInterface.writeAudio(id, trackId, data, length, timestampUs);
    }
  }

  @Override
  public void onEncodedVideo(byte[] data, int length, long ptsUs, boolean keyFrame) {
    if (file != null) {
      // Audio and video go into the same file in arrival order, as bare packet bytes with nothing
      // added between them.
      record(data, length);
    } else if (!released) {
      pushInterface.writeVideo(id, data, length, ptsUs, keyFrame);
    }
  }

  /**
   * Synchronized with release, so a write never overlaps closing the file. A failed write is
   * logged and that packet is lost, but later packets are still tried.
   */
  private synchronized void record(byte[] data, int length) {
    try {
      if (!released) {
        file.write(data, 0, length);
      }
    } catch (IOException e) {
      PSLog.e("StreamSink", "record " + id + ": " + e);
    }
  }

  public synchronized void release() {
    // Set before closing, so a record call that gets the lock afterwards writes nothing.
    released = true;
    try {
      if (file != null) {
        file.close();
      }
    } catch (IOException e) {
      PSLog.e("StreamSink", "record " + id + ": " + e);
    }
  }

  @Override
  public String toString() {
    return "StreamSink{" + id + ", flag " + flag + ", mode " + tcsMode + "/" + mode + ", "
        + pushConfig + ", fps report " + fpsReportInterval + "}";
  }
}
