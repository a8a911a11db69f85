/*
 * Base of every input that feeds encoders and sinks: it keeps mode, type and id, plus an encoder
 * list and a sink list, each guarded by synchronizing on the list itself. Adding is idempotent, so
 * a repeated add leaves one entry, and removeEncoder reports when the last encoder is gone. start,
 * stop and destroy do nothing by default, and destroy delegates to stop.
 */
package com.ixnefen.transcoder.source;

import com.ixnefen.transcoder.encoder.MediaEncoder;
import com.ixnefen.transcoder.sink.StreamSink;

import java.util.ArrayList;
import java.util.List;

/** A capture or external input that feeds its encoders; type 1 camera, 2 audio, 3 screen. */
public abstract class MediaSource {

  /** Receives raw audio frames from a source. */
  public interface Callback {
    void onFrame(byte[] data, int length, long timestamp, long sourceTime, boolean endOfStream);

    void onFormatChanged(int mime, int profile, int level);

    void onEndOfStream();
  }

  /** The encoders fed by this source; also the lock for feeding them. */
  protected final List<MediaEncoder> mEncoders = new ArrayList<>();
  protected final List<StreamSink> mSinks = new ArrayList<>();
  protected final int mMode;
  protected final int mType;
  /**
   * Volatile and not final, because VideoSource.assignOfficialId replaces it after construction.
   */
  protected volatile int mId;

  protected MediaSource(int mode, int type, int id) {
    mMode = mode;
    mType = type;
    mId = id;
  }

  public int getId() {
    return mId;
  }

  public int getMode() {
    return mMode;
  }

  public int getType() {
    return mType;
  }

  public int getTrackId() {
    return 0;
  }

  /** Returns 0 when the source runs. */
  public int start() {
    return 0;
  }

  public void stop() {
  }

  public void destroy() {
    // Only stops by default; a subclass with more teardown overrides this.
    stop();
  }

  public void addSink(StreamSink sink) {
    synchronized (mSinks) {
      // contains uses equals, so a sink equal to one already listed is not added again.
      if (!mSinks.contains(sink)) {
        mSinks.add(sink);
      }
    }
  }

  public void removeSink(StreamSink sink) {
    synchronized (mSinks) {
      mSinks.remove(sink);
    }
  }

  public void addEncoder(MediaEncoder encoder) {
    synchronized (mEncoders) {
      if (!mEncoders.contains(encoder)) {
        mEncoders.add(encoder);
      }
    }
  }

  /** Returns true when no encoder is left. */
  public boolean removeEncoder(MediaEncoder encoder) {
    synchronized (mEncoders) {
      mEncoders.remove(encoder);
      // The emptiness check runs under the same lock as the removal; removing an encoder that is
      // not listed still reports whether the list is empty.
      return mEncoders.isEmpty();
    }
  }

  @Override
  public String toString() {
    // E.g. a PreviewSource with id 7 prints as PreviewSource{7}.
    return getClass().getSimpleName() + "{" + mId + "}";
  }
}
