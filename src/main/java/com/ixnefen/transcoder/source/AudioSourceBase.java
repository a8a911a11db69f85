/*
 * Holds the format, mute, enable and option flags shared by audio sources, and delivers PCM frames
 * to the attached encoders. Subclasses produce frames and call sendAudio. It applies the enable
 * and mute flags, then passes the frame, under the encoder-list lock, to each encoder that
 * implements MediaSource.Callback. Most setters only store a flag.
 */
package com.ixnefen.transcoder.source;

import com.ixnefen.transcoder.TranscoderCallbacks;
import com.ixnefen.transcoder.TranscoderConfigV2;
import com.ixnefen.transcoder.encoder.MediaEncoder;

import java.util.Arrays;

/** An audio source: 16-bit PCM frames go to every encoder that is a MediaSource.Callback. */
public abstract class AudioSourceBase extends MediaSource {
  protected volatile boolean mAecEnabled;
  protected volatile int mSampleRate;
  protected volatile int mChannelNum;
  protected final int mTrackId;
  private volatile boolean muted;
  private volatile boolean enabled = true;
  private volatile boolean amplitudeEnabled;
  private volatile boolean opusEnabled;
  private volatile TranscoderCallbacks.AudioCaptureCallback captureCallback;

  protected AudioSourceBase(int mode, int trackIdx, int id, TranscoderConfigV2.SourceFormat format) {
    super(mode, 2, id);
    mTrackId = trackIdx;
    mSampleRate = format.audioSampleRate();
    mChannelNum = format.audioChannelNum();
  }

  @Override
  public int getTrackId() {
    return mTrackId;
  }

  public void setAudioMute(boolean mute) {
    muted = mute;
  }

  public void setAudioEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setAmplitudeEnabled(boolean enabled) {
    amplitudeEnabled = enabled;
  }

  /** Turns the echo canceller and noise suppressor on or off for the frames to come. */
  public void enableAudioEffects(boolean enabled) {
    // AudioCaptureSource reads this flag only when start builds its recorder.
    mAecEnabled = enabled;
  }

  /** Amplitude reporting options; interval and threshold are left to the capture. */
  public void applyOptions(boolean enabled, int interval, int threshold) {
    setAmplitudeEnabled(enabled);
  }

  public void setOpusEnabled(boolean opus) {
    opusEnabled = opus;
  }

  public void setAudioCaptureCallback(TranscoderCallbacks.AudioCaptureCallback callback) {
    captureCallback = callback;
  }

  /** 1 while an encoder is attached, else 0. */
  public int getAudioEncoderState() {
    synchronized (mEncoders) {
      return mEncoders.isEmpty() ? 0 : 1;
    }
  }

  /**
   * bitSize is not stored. A capture source picks up the new rate and channel count only at its
   * next start.
   */
  public void setAudioParams(int sampleRate, int channel, int bitSize) {
    mSampleRate = sampleRate;
    mChannelNum = channel;
  }

  /** Pushed PCM; only external sources take it. */
  public void feedAudio(byte[] data, int size, long stamp, long extraDelay, boolean isMute) {
  }

  /** Hands one frame to the encoders; muted frames are sent as silence. */
  protected void sendAudio(byte[] data, int length, long stamp, long extraDelay, boolean mute,
      boolean endOfStream) {
    // A disabled source drops the frame, so the encoders receive nothing.
    if (!enabled) {
      return;
    }
    if (mute || muted) {
      // Silence is written into the caller's array in place, so the caller's data is zeroed too.
      Arrays.fill(data, 0, length, (byte) 0);
    }
    synchronized (mEncoders) {
      for (MediaEncoder encoder : mEncoders) {
        // Only encoders that implement Callback get the frame, with the stamp and the stamp minus
        // extraDelay. For example, a stamp of 1,000,000 and an extraDelay of 20,000 give 1,000,000
        // and 980,000.
        if (encoder instanceof Callback) {
          ((Callback) encoder).onFrame(data, length, stamp, stamp - extraDelay, endOfStream);
        }
      }
    }
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "{" + mId + ", " + mSampleRate + "x" + mChannelNum
        + (opusEnabled ? ", opus" : "") + (amplitudeEnabled ? ", amplitude" : "")
        + (captureCallback != null ? ", callback" : "") + "}";
  }
}
