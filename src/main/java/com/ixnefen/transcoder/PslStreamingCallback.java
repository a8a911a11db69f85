/*
 * Static bridge from push-library events to a single application listener, plus data classes
 * describing controller commands. onEvent reads the volatile callback once, wraps the event string
 * in a new Params and calls the listener on the caller's thread. register replaces any earlier
 * listener. Cmd and its nested configs have no setters; apart from the fromPushConfig4Rec
 * factories, nothing shown fills them. Those factories copy the first track of a PushConfig and
 * draw fresh encoder ids from TranscoderConfigV2.
 */
package com.ixnefen.transcoder;

import java.util.List;

/**
 * Events of the push library (PSL): it calls onEvent, which hands them to the one registered
 * callback. Event 7 carries a controller command as JSON in Params.
 */
public class PslStreamingCallback {

  public interface Callback {
    void onPslEvent(int pslId, int evid, int code, Params params);
  }

  /**
   * Volatile, so a listener registered on one thread is seen by the thread delivering events.
   */
  private static volatile Callback callback;

  public static void register(Callback cb) {
    callback = cb;
  }

  public static void unregister() {
    // Events arriving after this are dropped silently.
    callback = null;
  }

  /** Called by the push library for each event. */
  public static void onEvent(int pslId, int evid, int code, String str) {
    // Copies the field into a local so a concurrent unregister between the null check and the call
    // cannot cause a NullPointerException.
    Callback cb = callback;
    if (cb != null) {
      // A new Params is made for every event, and its string may be null.
      cb.onPslEvent(pslId, evid, code, new Params(str));
    }
  }

  public static class Params {
    private final String str;

    public Params(String str) {
      this.str = str;
    }

    public String getStr() {
      return str;
    }

    @Override
    public String toString() {
      // Null string content prints as the text "null" instead of throwing.
      return String.valueOf(str);
    }
  }

  /** A controller command: create, change, stop or route encoders. */
  public static class Cmd {
    private String cmd;
    private VEConfig VE;
    private List<Integer> VE_P;
    private AEConfig AE;
    private List<Integer> AE_P;
    private int eid;
    private int pid;

    public String getCmd() {
      // When cmd is unset, this returns the four-letter text "null" rather than null, so callers
      // can call equals on the result directly.
      return String.valueOf(cmd);
    }

    public VEConfig getVE() {
      return VE;
    }

    /** Sinks of a new video encoder. */
    public List<Integer> getVE_P() {
      return VE_P;
    }

    public AEConfig getAE() {
      return AE;
    }

    public List<Integer> getAE_P() {
      return AE_P;
    }

    public int getEid() {
      return eid;
    }

    public int getPid() {
      return pid;
    }

    @Override
    public String toString() {
      return "Cmd{" + cmd + ", eid " + eid + ", pid " + pid + ", VE_P " + VE_P + ", AE_P " + AE_P
          + "}";
    }

    public static class VEConfig {
      private int datasource;
      private int eid;
      private int width;
      private int height;
      private int fps;
      private int bitrate;
      private float gop;

      public int getDatasource() {
        return datasource;
      }

      public int getEid() {
        return eid;
      }

      public int getWidth() {
        return width;
      }

      public int getHeight() {
        return height;
      }

      public int getFps() {
        return fps;
      }

      public int getBitrate() {
        return bitrate;
      }

      /** Key frame interval in seconds. */
      public float getGop() {
        return gop;
      }

      /** The video encoder a local recording needs, with a fresh encoder id. */
      public static VEConfig fromPushConfig4Rec(PushConfig config) {
        VEConfig ve = new VEConfig();
        // The id comes from the same counter as source ids, so it never equals an id issued
        // earlier in the process.
        ve.eid = TranscoderConfigV2.allocDataSourceId();
        // When the config has no video track, datasource stays -1 and size, rate and gop stay 0.
        ve.datasource = -1;
        if (!config.getVideoParam().isEmpty()) {
          // Only the first video track is used; any others are ignored.
          VideoEncParam param = config.getVideoParam().get(0);
          ve.datasource = param.getVDatasource();
          ve.width = param.width;
          ve.height = param.height;
          ve.fps = param.fps;
          ve.bitrate = param.bitrate;
          ve.gop = param.gopSec;
        }
        return ve;
      }
    }

    public static class AEConfig {
      private int datasource;
      private int eid;
      private int format;
      private int samplerate;
      private int channel;
      private int bitrate;

      public int getDatasource() {
        return datasource;
      }

      public int getEid() {
        return eid;
      }

      /** 11-13 AAC, 14 Opus. */
      public int getFormat() {
        return format;
      }

      public int getSamplerate() {
        return samplerate;
      }

      public int getChannel() {
        return channel;
      }

      public int getBitrate() {
        return bitrate;
      }

      /** The audio encoder a local recording needs, with a fresh encoder id. */
      public static AEConfig fromPushConfig4Rec(PushConfig config) {
        // Unlike the video case, there is no emptiness check: an empty audio list throws
        // IndexOutOfBoundsException. SinkFormat.toPushConfig always adds exactly one audio entry.
        AudioEncParam param = config.getAudioParam().get(0);
        AEConfig ae = new AEConfig();
        ae.eid = TranscoderConfigV2.allocDataSourceId();
        ae.datasource = param.getADatasource();
        ae.format = param.getAFormat();
        ae.samplerate = param.sampleRate;
        ae.channel = param.channel;
        ae.bitrate = param.bitrate;
        return ae;
      }
    }
  }
}
