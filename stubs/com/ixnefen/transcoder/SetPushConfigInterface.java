// Stand-in for the native push library behind SetPushConfigInterface: it keeps each sink's
// config and state and counts what the sinks write, instead of sending it to a server.
package com.ixnefen.transcoder;

import android.util.SparseArray;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SetPushConfigInterface {

  /** What the push library holds for one sink. */
  public static class Session {
    public volatile PushConfig config;
    public volatile boolean added;
    public volatile boolean paused;
    public volatile boolean videoEnabled = true;
    public volatile int status;
    /** Timestamps of the audio packets written, in µs. */
    public final List<Long> audioTimestamps = new CopyOnWriteArrayList<>();
    public volatile int videoPackets;
  }

  private static final SparseArray<Session> sessions = new SparseArray<>();

  public static SetPushConfigInterface create() {
    return new SetPushConfigInterface();
  }

  public static synchronized Session session(int sinkId) {
    Session s = sessions.get(sinkId);
    if (s == null) {
      s = new Session();
      sessions.put(sinkId, s);
    }
    return s;
  }

  public static int getPushStatus(int sinkId) {
    return session(sinkId).status;
  }

  public void add(int sinkId, PushConfig config, int flags) {
    Session s = session(sinkId);
    s.config = config;
    s.added = true;
  }

  public void remove(int sinkId, int flags) {
    session(sinkId).added = false;
  }

  public void pause(int sinkId, int pause, int more) {
    session(sinkId).paused = pause == 1;
  }

  public void enableVideo(int sinkId, int enable, int more) {
    session(sinkId).videoEnabled = enable == 1;
  }

  public void reset(int sinkId, PushConfig config, int flags) {
    session(sinkId).config = config;
  }

  public void writeAudio(int sinkId, int trackId, byte[] data, int length, long timestampUs) {
    session(sinkId).audioTimestamps.add(timestampUs);
  }

  public void writeVideo(int sinkId, byte[] data, int length, long ptsUs, boolean keyFrame) {
    session(sinkId).videoPackets++;
  }
}
