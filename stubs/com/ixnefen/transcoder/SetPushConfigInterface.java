// Stand-in for the native push library behind SetPushConfigInterface: it keeps each sink's
// config and state; once a sink is added it sends the controller commands (event 7: newAE, and
// newVE when the config has video) that create the sink's encoders, and it counts what the sink
// writes and sends it through the RTMP push stand-in to the config's URL until the sink is removed.
package com.ixnefen.transcoder;

import android.util.SparseArray;

import com.google.gson.Gson;

import net.butterflytv.rtmp_client.RTMPMuxer;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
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
    final RTMPMuxer muxer = new RTMPMuxer();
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
    List<VideoEncParam> video = config.getVideoParam();
    s.muxer.open(config.getUrl(), video.isEmpty() ? 0 : video.get(0).width,
        video.isEmpty() ? 0 : video.get(0).height);
    command(sinkId, Map.of("cmd", "newAE", "AE_P", Arrays.asList(sinkId),
        "AE", PslStreamingCallback.Cmd.AEConfig.fromPushConfig4Rec(config)));
    if (!video.isEmpty()) {
      command(sinkId, Map.of("cmd", "newVE", "VE_P", Arrays.asList(sinkId),
          "VE", PslStreamingCallback.Cmd.VEConfig.fromPushConfig4Rec(config)));
    }
  }

  private static void command(int sinkId, Map<String, Object> cmd) {
    PslStreamingCallback.onEvent(sinkId, 7, 0, new Gson().toJson(cmd));
  }

  public void remove(int sinkId, int flags) {
    Session s = session(sinkId);
    s.added = false;
    s.muxer.close();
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
    Session s = session(sinkId);
    s.audioTimestamps.add(timestampUs);
    s.muxer.writeAudio(data, 0, length, timestampUs / 1000);
  }

  public void writeVideo(int sinkId, byte[] data, int length, long ptsUs, boolean keyFrame) {
    Session s = session(sinkId);
    s.videoPackets++;
    s.muxer.writeVideo(data, 0, length, ptsUs / 1000);
  }
}
