/*
 * Public entry point that owns a single-thread executor and a TranscoderCore driven by it. The
 * constructor stores the error callback and the core in static fields, so each new instance
 * replaces them for the whole process. Control commands are posted asynchronously, except addSink,
 * which blocks until the executor has run it. feedAudio and feedTexture only look up the source
 * under the core's lock and then push data on the caller's thread. destroy calls the core directly
 * instead of going through the executor.
 */
package com.ixnefen.transcoder;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import com.ixnefen.transcoder.functions.Action0;
import com.ixnefen.transcoder.preprocessor.FramePreprocessor;
import com.ixnefen.transcoder.source.IdleAudioSource;
import com.ixnefen.transcoder.source.IdleVideoSource;
import com.ixnefen.transcoder.source.MediaSource;
import com.ixnefen.transcoder.utils.Clock;
import com.ixnefen.transcoder.utils.SourceConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The transcoder's entry point. It builds a TranscoderCore and runs every command on the core's
 * executor: start, stop, add and remove sinks, poll the push status and destroy. External audio
 * and video are fed to the core's idle sources on the caller's thread.
 */
public class Transcoder {
  private static final String TAG = "Transcoder";

  /** The last push status of each sink. */
  static final SparseIntArray lastPushStatus = new SparseIntArray();
  /**
   * Holds the core of the most recently constructed Transcoder.
   */
  private static volatile TranscoderCore core;
  /**
   * Static, because onError is static; a newer instance's callback replaces an older one.
   */
  private static volatile TranscoderCallbacks.ErrorCallback errorCallback;

  final List<StreamConfig> streamConfigs = new ArrayList<>();
  final int tcsMode;
  final ViewGroup previewView;
  final TranscoderCallbacks.StreamingCallback streamingCallback;
  volatile TranscoderConfigV2.SourceFormat sourceFormat;
  volatile TranscoderCallbacks.MscStatusCallback mscStatusCallback;
  volatile TranscoderCallbacks.PreviewCallback previewCallback;
  int scaleType = 1002;
  long eventTrackingTime;
  boolean audioEffectsEnabled;
  boolean amplitudeEnabled;
  int outputOptions = 1002;
  int outputOptionsExtra;
  boolean pendingSettingEnabled;
  float pendingSetting = 1f;

  /**
   * One thread only, so posted commands run in submission order and never overlap.
   */
  final ScheduledExecutorService executor;
  final TranscoderCore myCore;

  public Transcoder(Context context, int tcsMode, TranscoderConfigV2.SourceFormat sourceFormat,
      ViewGroup previewView, FramePreprocessor preprocessor,
      TranscoderCallbacks.StreamingCallback streamingCallback,
      TranscoderCallbacks.ErrorCallback errorCallback, int connectTimeoutSec) {
    this.tcsMode = tcsMode;
    this.sourceFormat = sourceFormat;
    this.previewView = previewView;
    this.streamingCallback = streamingCallback;
    Transcoder.errorCallback = errorCallback;
    executor = Executors.newSingleThreadScheduledExecutor();
    myCore = new TranscoderCore(context, preprocessor, executor, new Clock());
    // The back reference is set before the core is published through setCore.
    myCore.transcoder = this;
    // A zero or negative timeout leaves the core's own default in place.
    if (connectTimeoutSec > 0) {
      myCore.connectTimeoutSec = connectTimeoutSec;
    }
    setCore(myCore);
  }

  static void setCore(TranscoderCore transcoderCore) {
    core = transcoderCore;
  }

  public static void onError(Throwable error, int code) {
    PSLog.e(TAG, "error " + code + ": " + error);
    TranscoderCallbacks.ErrorCallback cb = errorCallback;
    if (cb != null) {
      cb.onError(error, code);
    }
  }

  /** The push library's status of a sink, 0 when it is fine. */
  static int getPushStatus(int sinkId) {
    return SetPushConfigInterface.getPushStatus(sinkId);
  }

  public static boolean shouldLogKeyFrame() {
    return false;
  }

  void notifyPushStatus(int sinkId, int status, int oldStatus,
      TranscoderCallbacks.StreamingCallback callback) {
    // Only a real change is reported. For example, 0 to 0 is silent, while 0 to 3 calls
    // onPushStatusChanged(sinkId, 3, 0).
    if (status != oldStatus && callback != null) {
      callback.onPushStatusChanged(sinkId, status, oldStatus);
    }
  }

  void onSinkAdded() {
    PSLog.s(TAG, "sink added, " + myCore.getSinkCount() + " sinks");
  }

  void onAllSinksRemoved() {
    streamConfigs.clear();
  }

  public void setMscStatusCallback(TranscoderCallbacks.MscStatusCallback callback) {
    mscStatusCallback = callback;
  }

  public void setPreviewCallback(TranscoderCallbacks.PreviewCallback callback) {
    previewCallback = callback;
  }

  public void start() {
    executor.execute(myCore::handleStart);
  }

  /** 0 pauses every sink, 1 turns video off, 2 changes nothing; both stop the capture. */
  public void stop(int action) {
    executor.execute(() -> myCore.stopStreaming(action));
  }

  /** Adds a push (flag 0) or local record (flag 1) sink and returns its id, or -1. */
  public int addSink(int flag, TranscoderConfigV2.SinkFormat sinkFormat) {
    // Blocks the calling thread until the executor runs the task. It must not be called from the
    // executor thread, where get() would wait on itself.
    Integer id = call(() -> myCore.addStreamingSink(flag, tcsMode,
        new StreamConfig(tcsMode, sourceFormat, sinkFormat)));
    // A null result from a failed or thrown command becomes -1.
    return id == null ? -1 : id;
  }

  public void removeSink(int sinkId) {
    executor.execute(() -> myCore.removeStreamingSink(sinkId, 0));
  }

  public void checkPushStatus() {
    executor.execute(myCore::checkPushStatus);
  }

  /** Sets the input of an external video source, also for encoders made later. */
  public void setSourceConfig(int sourceId, SourceConfig config) {
    executor.execute(() -> {
      // The config is stored first so sources created later can pick it up. It is applied at once
      // only when the current source with that id is an IdleVideoSource.
      myCore.sourceConfigs.put(sourceId, config);
      MediaSource source = myCore.sources.get(sourceId);
      if (source instanceof IdleVideoSource) {
        ((IdleVideoSource) source).applySourceConfig(config);
      }
    });
  }

  /** Feeds 16-bit PCM to the external audio source; stamp in microseconds. */
  public void feedAudio(int sourceId, byte[] pcm, int size, long stampUs, boolean mute) {
    MediaSource source;
    // The lookup runs under the core's monitor. The feed itself happens after the lock is
    // released, so pushing data does not hold it.
    synchronized (myCore) {
      source = myCore.sources.get(sourceId);
    }
    // A missing id or a source of another type makes the call do nothing.
    if (source instanceof IdleAudioSource) {
      ((IdleAudioSource) source).feedAudio(pcm, size, stampUs, 0, mute);
    }
  }

  /** Feeds a GL texture to the external video source; stamp in nanoseconds. */
  public void feedTexture(int sourceId, int textureId, int width, int height, long stampNs) {
    MediaSource source;
    synchronized (myCore) {
      source = myCore.sources.get(sourceId);
    }
    if (source instanceof IdleVideoSource) {
      ((IdleVideoSource) source).feedTextureFrame(textureId, width, height, stampNs);
    }
  }

  /** Tears the core down; callback runs on the main thread when it is done. */
  public void destroy(Action0 callback) {
    // Runs on the calling thread, not on the executor.
    myCore.destroy2(callback);
  }

  private <T> T call(Callable<T> task) {
    try {
      // get() wraps task exceptions in ExecutionException and can also be interrupted. Every such
      // failure is logged and turned into null.
      return executor.submit(task).get();
    } catch (Exception e) {
      PSLog.e(TAG, "command failed: " + e);
      return null;
    }
  }
}
