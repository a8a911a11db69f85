/*
 * Holds a process-wide id counter and the capture and output settings classes. Every SourceFormat
 * takes two ids from the counter when constructed, and recording encoders take theirs from the
 * same counter, so all these ids are distinct within a process. SinkFormat.toPushConfig combines
 * output settings with a source's ids into the PushConfig handed to the push library.
 */
package com.ixnefen.transcoder;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Source and sink formats of the transcoder, and the ids and codes they share. */
public final class TranscoderConfigV2 {
  /**
   * Starts at 1, so 0 is never issued until the counter overflows. AtomicInteger keeps allocation
   * correct across threads.
   */
  private static final AtomicInteger nextId = new AtomicInteger(1);

  private TranscoderConfigV2() {
  }

  /** A fresh id for a data source or an encoder. */
  public static int allocDataSourceId() {
    // Returns the current value and then increments it. After Integer.MAX_VALUE the next id wraps
    // to a negative number.
    return nextId.getAndIncrement();
  }

  /** Surface.ROTATION_0..270 in degrees. */
  public static int rotationToDegree(int rotation) {
    // Keeps only the low two bits: rotation 3 gives 270, 5 gives 90, and any int maps to 0, 90,
    // 180 or 270.
    return (rotation & 3) * 90;
  }

  /** True for modes whose video comes from the library's own camera or screen capture. */
  public static boolean videoSdkCap(int tcsMode) {
    // Only 2, 4, 5, 6 and 7 return false; every other value, including unknown ones, returns true.
    switch (tcsMode) {
      case 2:
      case 4:
      case 5:
      case 6:
      case 7:
        return false;
      default:
        return true;
    }
  }

  /** What is captured. Each format owns one video and one audio data source id. */
  public static class SourceFormat {
    /** 1 camera, 2 screen, 3 screen with a camera preview. */
    public int videoType = 1;
    public SourceFormat screencastWithCameraPreviewFormat;
    public int defaultCamera = 1;
    public int activityRotation;
    public Intent mediaProjectionPermissionResultData;
    public int previewWidth = 720;
    public int previewHeight = 1280;
    public boolean useNativeCapture;
    /** 2 mic, 3 joint, 4 public capture. */
    public int audioCaptureMode = 2;
    public float fixedGain = 1f;
    public int audioSampleRate = 48000;
    public int audioChannelNum = 2;
    public boolean enableAudioAmplitude;
    /**
     * Assigned once at construction, video before audio. For example, the first format in a fresh
     * process gets video 1 and audio 2.
     */
    public final int videoSourceId = allocDataSourceId();
    public final int audioSourceId = allocDataSourceId();

    public int videoType() {
      return videoType;
    }

    public SourceFormat screencastWithCameraPreviewFormat() {
      return screencastWithCameraPreviewFormat;
    }

    public int defaultCamera() {
      return defaultCamera;
    }

    public int activityRotation() {
      return activityRotation;
    }

    public Intent mediaProjectionPermissionResultData() {
      return mediaProjectionPermissionResultData;
    }

    public int previewWidth() {
      return previewWidth;
    }

    public int previewHeight() {
      return previewHeight;
    }

    public boolean useNativeCapture() {
      return useNativeCapture;
    }

    public int audioCaptureMode() {
      return audioCaptureMode;
    }

    public float fixedGain() {
      return fixedGain;
    }

    public int audioSampleRate() {
      return audioSampleRate;
    }

    public int audioChannelNum() {
      return audioChannelNum;
    }

    public boolean enableAudioAmplitude() {
      return enableAudioAmplitude;
    }
  }

  /** Where and how a stream is sent or recorded. */
  public static class SinkFormat {
    public String url;
    public boolean video = true;
    public int videoWidth = 720;
    public int videoHeight = 1280;
    public int videoFps = 25;
    public int videoBitrate = 1_200_000;
    public float videoGopSec = 2f;
    /** 11-13 AAC, 14 Opus. */
    public int audioFormat = 14;
    public int audioSampleRate = 48000;
    public int audioChannel = 2;
    public int audioBitrate = 64000;
    public int fpsReportInterval = 125;

    public SinkFormat(String url) {
      this.url = url;
    }

    public String url() {
      return url;
    }

    public int fpsReportInterval() {
      return fpsReportInterval;
    }

    /**
     * Always adds one audio track. A video track is added only when video is true and mode is not
     * 2; for example, mode 2 with video on yields audio only. The data list is always empty.
     */
    public PushConfig toPushConfig(int mode, boolean legacyCodec, SourceFormat source) {
      List<AudioEncParam> audio = new ArrayList<>();
      audio.add(new AudioEncParam(source.audioSourceId, audioFormat, audioSampleRate, audioChannel,
          audioBitrate));
      List<VideoEncParam> videoParams = new ArrayList<>();
      if (video && mode != 2) {
        videoParams.add(new VideoEncParam(source.videoSourceId, videoWidth, videoHeight, videoFps,
            videoBitrate, videoGopSec));
      }
      return new PushConfig(url, mode, audio, videoParams, new ArrayList<>());
    }
  }
}
