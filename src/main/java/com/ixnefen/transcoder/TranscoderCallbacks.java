/*
 * Groups the listener interfaces a Transcoder user supplies: preview size changes, status codes,
 * sink events with push status, and errors with numeric codes.
 */
package com.ixnefen.transcoder;

/** Callbacks that the transcoder's user hands in. */
public final class TranscoderCallbacks {
  private TranscoderCallbacks() {
  }

  public interface PreviewCallback {
    void onPreviewSizeChanged(int width, int height);
  }

  public interface MscStatusCallback {
    void onMscStatus(int status);
  }

  /** Captured audio before encoding. */
  public interface AudioCaptureCallback {
  }

  /** Sink events (2000 first key frame, 2001 key frame, 2002 sink added, 2003 connect timeout) and push status. */
  public interface StreamingCallback {
    void onStreamingEvent(int sinkId, int event);

    /**
     * Transcoder.notifyPushStatus calls this only when status differs from oldStatus.
     */
    void onPushStatusChanged(int sinkId, int status, int oldStatus);
  }

  /** Errors: 1000 projection stop, 1001 camera, 1005 video encoder, 1006 preview, 1007 screencast, 1008 GL, 1009 USB audio. */
  public interface ErrorCallback {
    /**
     * Transcoder.onError logs the error first, then calls this on the thread that reported it.
     */
    void onError(Throwable error, int code);
  }
}
