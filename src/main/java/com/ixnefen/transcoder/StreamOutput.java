/*
 * Declares the sink that encoders hand encoded audio packets and video frames to; each sink is
 * identified by a task id.
 */
package com.ixnefen.transcoder;

/** Where encoders deliver their output. */
public interface StreamOutput {

  interface StreamSink {
    int getTaskId();

    /**
     * AudioEncoder calls this with its track id, a packet copy, the codec presentation time, 0 for
     * pzvt, and the source time of the input frame.
     */
    void onEncodedAudio(int trackId, byte[] data, int length, long timestampUs, long pzvt,
        long sourceTime);

    void onEncodedVideo(byte[] data, int length, long ptsUs, boolean keyFrame);
  }
}
