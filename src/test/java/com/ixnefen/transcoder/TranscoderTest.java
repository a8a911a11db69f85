/*
 * Robolectric tests of Transcoder, called from the test thread while its work runs on
 * transcoder.executor. The callback records streaming events as "sink:event" and status changes as
 * "sink:status old->new", so assertions search events for strings.
 * SetPushConfigInterface.session(id) shows what a push sink registered, and
 * PslStreamingCallback.onEvent injects push library events. flush and waitFor let results land
 * before each assertion.
 */
package com.ixnefen.transcoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixnefen.transcoder.preprocessor.IdlePreprocessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TranscoderTest {
  /**
   * Thread-safe lists, because the callbacks fill them away from the test thread while the test
   * reads them.
   */
  private final List<String> events = new CopyOnWriteArrayList<>();
  private final List<Integer> errors = new CopyOnWriteArrayList<>();
  private final TranscoderConfigV2.SourceFormat source = new TranscoderConfigV2.SourceFormat();
  private Transcoder transcoder;

  private Transcoder create(int connectTimeoutSec) {
    TranscoderCallbacks.StreamingCallback callback = new TranscoderCallbacks.StreamingCallback() {
      @Override
      public void onStreamingEvent(int sinkId, int event) {
        events.add(sinkId + ":" + event);
      }

      @Override
      public void onPushStatusChanged(int sinkId, int status, int oldStatus) {
        events.add(sinkId + ":status " + oldStatus + "->" + status);
      }
    };
    // mode 4: external audio and video pushed by the caller
    return new Transcoder(RuntimeEnvironment.getApplication(), 4, source, null,
        new IdlePreprocessor(), callback, (e, code) -> errors.add(code), connectTimeoutSec);
  }

  private void flush() throws Exception {
    // An empty task acts as a barrier while the executor runs tasks in order: once it completes,
    // everything queued before it has run. It waits at most 5 s.
    transcoder.executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
  }

  private void psl(int sinkId, int evid, String json) throws Exception {
    // The third argument is always 0 here; flush makes the event's effects visible before the next
    // assertion.
    PslStreamingCallback.onEvent(sinkId, evid, 0, json);
    flush();
  }

  private static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
    // Polls up to 200 times 10 ms, about 2 s, and then asserts, so a timeout fails the test.
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
      Thread.sleep(10);
    }
    assertTrue(condition.getAsBoolean());
  }

  /** 48 kHz stereo 16-bit sine, ms long. */
  private static byte[] pcm(int ms) {
    // 48 samples per ms times 4 bytes, two channels of two bytes each, low byte first, with the
    // same sample in both channels. For example, pcm(10) is 1920 bytes, the piece size used below.
    byte[] data = new byte[48 * ms * 4];
    for (int i = 0; i < data.length / 4; i++) {
      short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 48000.0));
      for (int ch = 0; ch < 2; ch++) {
        data[i * 4 + ch * 2] = (byte) v;
        data[i * 4 + ch * 2 + 1] = (byte) (v >> 8);
      }
    }
    return data;
  }

  @Test
  public void coreRecordsAndPushesThroughItsSinksAndFollowsPslEvents() throws Exception {
    server.BackendServer backend = new server.BackendServer(0);
    backend.start();
    java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "rec.bin");
    transcoder = create(1);
    transcoder.start();
    int rec = transcoder.addSink(1, new TranscoderConfigV2.SinkFormat("file://" + file));
    // The backend URL with http swapped for rtmp and stream key s1, which the pushes check near
    // the end reads back.
    int push = transcoder.addSink(0, new TranscoderConfigV2.SinkFormat(
        backend.baseUrl().replace("http", "rtmp") + "/live/push/s1"));
    flush();
    assertTrue(events.contains(rec + ":2002") && events.contains(push + ":2002"));
    // Only the push sink registers a session; the record sink does not.
    assertTrue(SetPushConfigInterface.session(push).added);
    assertFalse(SetPushConfigInterface.session(rec).added);

    // PCM fed in 10 ms pieces comes out of each sink's Opus encoder as 5 ms packets
    byte[] pcm = pcm(100);
    for (int i = 0; i < 10; i++) {
      byte[] piece = java.util.Arrays.copyOfRange(pcm, i * 1920, (i + 1) * 1920);
      // Each 1920-byte piece is 10 ms, and stamps rise by 10,000, so they are in microseconds.
      transcoder.feedAudio(source.audioSourceId, piece, piece.length, 1_000_000L + i * 10_000L, false);
    }
    List<Long> stamps = SetPushConfigInterface.session(push).audioTimestamps;
    waitFor(() -> stamps.size() == 20);
    for (int i = 1; i < stamps.size(); i++) {
      // 100 ms of audio gives 20 packets, each stamped 5,000 after the one before.
      assertEquals(5_000L, stamps.get(i) - stamps.get(i - 1));
    }
    waitFor(() -> file.length() > 0);

    // the push library made encoders for the push sink; it routes and stops them
    TranscoderCore core = transcoder.myCore;
    int pushVideo = core.sinks.get(push).getVideoEncoderId();
    assertTrue(core.encoders.get(pushVideo) != null);
    int recVideo = core.sinks.get(rec).getVideoEncoderId();
    // Routes the push sink's video encoder to the record sink; the record sink's own encoder
    // recVideo is then stopped and removed.
    psl(push, 7, "{\"cmd\":\"routeVEtoP\",\"pid\":" + rec + ",\"eid\":" + pushVideo + "}");
    assertEquals(pushVideo, core.sinks.get(rec).getVideoEncoderId());
    psl(push, 7, "{\"cmd\":\"stopVE\",\"eid\":" + recVideo + "}");
    assertNull(core.encoders.get(recVideo));
    // an Opus encoder only runs at 48 kHz
    psl(push, 7, "{\"cmd\":\"newAE\",\"AE\":{\"datasource\":" + source.audioSourceId
        + ",\"eid\":902,\"format\":14,\"samplerate\":44100,\"channel\":2},\"AE_P\":[" + push + "]}");
    assertNull(core.encoders.get(902));

    // key frames: 2000 first, then 2001; a connect that finds none times out with 2003
    psl(push, 10, null);
    psl(push, 6, null);
    psl(push, 6, null);
    psl(push, 10, null);
    waitFor(() -> events.contains(push + ":2003"));
    // Only one 2003 may appear for the whole sequence above.
    assertEquals(1, events.stream().filter(e -> e.equals(push + ":2003")).count());
    assertTrue(events.indexOf(push + ":2000") < events.indexOf(push + ":2001"));

    // The status is changed by hand; checkPushStatus must report it, with 0 as the old value.
    SetPushConfigInterface.session(push).status = 3;
    transcoder.checkPushStatus();
    flush();
    assertTrue(events.contains(push + ":status 0->3"));

    transcoder.stop(0);
    flush();
    // stop pauses the push session, and start resumes it.
    assertTrue(SetPushConfigInterface.session(push).paused);
    transcoder.start();
    flush();
    assertFalse(SetPushConfigInterface.session(push).paused);

    transcoder.removeSink(push);
    flush();
    assertFalse(SetPushConfigInterface.session(push).added);
    assertEquals(1, core.getSinkCount());
    // The backend must have received data for stream key s1 while the sink was pushing.
    assertTrue(backend.pushes().get("s1") > 0);
    backend.stop();
    transcoder.removeSink(rec);
    flush();
    // Checks every open descriptor under /proc/self/fd; none may resolve to the record file.
    for (java.io.File fd : new java.io.File("/proc/self/fd").listFiles()) { // the record file is closed
      assertFalse(file.getCanonicalPath().equals(fd.getCanonicalPath()));
    }

    boolean[] destroyed = new boolean[1];
    transcoder.destroy(() -> destroyed[0] = true);
    assertTrue(transcoder.executor.awaitTermination(5, TimeUnit.SECONDS));
    // The destroy callback is checked only after the main looper is idled.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(destroyed[0]);
    assertEquals(0, core.getSinkCount());
    // Errors are printed in the failure message if any arrived.
    assertTrue(errors.toString(), errors.isEmpty());
  }

  @Test
  public void opusFollowsAnInputStampThatJumpsBackMoreThanThreeSeconds() throws Exception {
    // A connect timeout of 0 here.
    transcoder = create(0);
    transcoder.start();
    int push = transcoder.addSink(0, new TranscoderConfigV2.SinkFormat("rtmp://127.0.0.1/a"));
    flush();
    byte[] piece = pcm(10);
    List<Long> stamps = SetPushConfigInterface.session(push).audioTimestamps;
    for (int i = 0; i < 5; i++) {
      transcoder.feedAudio(source.audioSourceId, piece, piece.length, 10_000_000L + i * 10_000L, false);
    }
    waitFor(() -> stamps.size() == 10);
    // the source restarts at 1 s: its first three frames are dropped, then packets follow its stamps
    for (int i = 0; i < 5; i++) {
      transcoder.feedAudio(source.audioSourceId, piece, piece.length, 1_000_000L + i * 10_000L, false);
    }
    waitFor(() -> stamps.size() == 14);
    // The fourth restarted frame, stamped 1,000,000 plus 30,000, gives the first packet after the
    // drop. Its two frames add four packets, so the count goes from 10 to 14.
    assertEquals(1_030_000L, (long) stamps.get(10));
    transcoder.destroy(null);
  }

  @Test
  public void removingASinkWhileStoppedStillResumesTheOthers() throws Exception {
    transcoder = create(0);
    transcoder.start();
    int first = transcoder.addSink(0, new TranscoderConfigV2.SinkFormat("rtmp://127.0.0.1/a"));
    int second = transcoder.addSink(0, new TranscoderConfigV2.SinkFormat("rtmp://127.0.0.1/b"));
    transcoder.stop(0);
    // Removed while stopped, with no flush between, so the order of the queued stop, remove and
    // start is what gets tested.
    transcoder.removeSink(first);
    transcoder.start();
    flush();
    assertFalse(SetPushConfigInterface.session(second).paused);
    transcoder.destroy(null);
  }
}
