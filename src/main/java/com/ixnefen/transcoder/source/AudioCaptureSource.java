/*
 * Records 16-bit PCM from the microphone, or from the voice-communication source when AEC is on,
 * and passes each chunk with its gain applied to the encoders through sendAudio. start builds and
 * starts the AudioRecord and a capture thread. stop ends the loop, waits for the thread and
 * releases the recorder.
 */
package com.ixnefen.transcoder.source;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ixnefen.transcoder.PSLog;
import com.ixnefen.transcoder.TranscoderConfigV2;
import com.ixnefen.transcoder.utils.Clock;

/** Captures the microphone with AudioRecord in 10 ms frames on its own thread. */
public class AudioCaptureSource extends AudioSourceBase {
  private static final String TAG = "AudioCaptureSource";

  private final float gain;
  private final Clock clock;
  private AudioRecord record;
  private Thread thread;
  private volatile boolean running;

  public AudioCaptureSource(int mode, int trackIdx, int id, boolean aec,
      TranscoderConfigV2.SourceFormat format, float gain, Clock clock) {
    super(mode, trackIdx, id, format);
    mAecEnabled = aec;
    this.gain = gain;
    this.clock = clock;
  }

  @Override
  public synchronized int start() {
    if (running) {
      return 0;
    }
    int channelMask = mChannelNum == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
    // Bytes for 10 ms of 16-bit audio: 48000 Hz stereo gives 480 * 2 * 2 = 1920. The recorder
    // buffer holds at least four such frames.
    int frameBytes = mSampleRate / 100 * mChannelNum * 2;
    try {
      int min = AudioRecord.getMinBufferSize(mSampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
      record = new AudioRecord(mAecEnabled ? MediaRecorder.AudioSource.VOICE_COMMUNICATION
          : MediaRecorder.AudioSource.MIC, mSampleRate, channelMask,
          AudioFormat.ENCODING_PCM_16BIT, Math.max(min, frameBytes * 4));
      record.startRecording();
    } catch (Exception e) {
      PSLog.e(TAG, "start fail: " + e);
      return -1;
    }
    running = true;
    thread = new Thread(() -> capture(frameBytes), TAG);
    thread.start();
    return 0;
  }

  private void capture(int frameBytes) {
    byte[] frame = new byte[frameBytes];
    while (running) {
      int read = record.read(frame, 0, frameBytes);
      if (read <= 0) {
        continue;
      }
      if (gain != 1f) {
        for (int i = 0; i + 1 < read; i += 2) {
          // Builds a little-endian 16-bit sample, scales it and clamps it. For example, 30000 at
          // gain 1.5 gives 45000, which is clamped to 32767.
          int sample = (int) ((short) ((frame[i] & 0xff) | (frame[i + 1] << 8)) * gain);
          sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
          frame[i] = (byte) sample;
          frame[i + 1] = (byte) (sample >> 8);
        }
      }
      // The same array is reused for every read, so the data handed on is overwritten by the next
      // read.
      sendAudio(frame, read, clock.now() * 1000L, 0, false, false);
    }
  }

  @Override
  public synchronized void stop() {
    if (!running) {
      return;
    }
    running = false;
    try {
      // Waits at most one second for the loop to leave its current read before the recorder is
      // stopped and released.
      thread.join(1000);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    record.stop();
    record.release();
    record = null;
  }
}
