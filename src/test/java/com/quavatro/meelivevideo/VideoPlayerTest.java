/*
 * Plays media through VideoPlayer against the local backend and checks the event codes it reports
 * to its listener. Each test uploads a generated mp4 file to get a served URL and builds a player
 * with a stream type and the shared event list. It then starts the player and polls for an event
 * code while idling the main looper. The tests cover VOD playback with its event order and video
 * size, and reset followed by replay from a local path. They also cover a live flv stream that
 * opens again after it ends, a switch-URL message, a failing data source and an unopenable URL.
 */
package com.quavatro.meelivevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.BackendServer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoPlayerTest {
    /**
     * A CopyOnWriteArrayList is used because the player may add events from its own threads while
     * the test reads the list.
     */
    private final List<Integer> events = new CopyOnWriteArrayList<>();
    private final BackendServer server = new BackendServer(0);

    @Before
    public void startServer() throws IOException {
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Uploads the clip to the server stand-in and returns the URL it serves it at. */
    private String uploadClip() throws Exception {
        // setDoOutput makes HttpURLConnection send a POST, so the raw file bytes go in the body
        // and the url field is read from the JSON reply.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/upload").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(Files.readAllBytes(mp4File().toPath()));
        }
        String body = new String(connection.getInputStream().readAllBytes(), "UTF-8");
        return new JSONObject(body).getString("url");
    }

    /** A file holding an mp4 track header ("tkhd", version 0) for a 320x240 video, then some data. */
    public static File mp4File() throws IOException {
        // Holds 200000 zero bytes with the tkhd type at offset 100; only the bytes written below
        // are non-zero.
        byte[] data = new byte[200_000];
        byte[] header = {'t', 'k', 'h', 'd'};
        System.arraycopy(header, 0, data, 100, 4);
        // after the type: version and flags, 20 bytes of times and ids, 16 reserved, the 36-byte matrix
        data[100 + 80] = 0x01;
        data[100 + 80 + 1] = 0x40;
        data[100 + 84 + 1] = (byte) 0xf0;
        File file = File.createTempFile("clip", ".mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /**
     * Every player reports into the shared events list, which the tests clear between phases.
     */
    private VideoPlayer player(VideoPlayer.PlayerStreamType type) {
        VideoPlayer player = new VideoPlayer(RuntimeEnvironment.getApplication());
        player.setEventListener(events::add);
        player.setStreamType(type);
        return player;
    }

    /**
     * Polls every 10 ms, up to 500 times, idling the main looper each round so events posted there
     * arrive. It then asserts the code was seen, listing every event on failure.
     */
    private void awaitEvent(int event) throws InterruptedException {
        for (int i = 0; i < 500 && !events.contains(event); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("event " + event + " in " + events, events.contains(event));
    }

    @Test
    public void playsVodUrlWithFirstFrameBufferingAndCompletion() throws Exception {
        VideoPlayer player = player(VideoPlayer.PlayerStreamType.PLAYER_STREAM_TYPE_VOD);
        player.setStreamUrl(uploadClip(), false);
        player.start();
        awaitEvent(19);
        // Event 602 must come before 110, and 110 before 19.
        assertTrue(events.indexOf(602) < events.indexOf(110));
        assertTrue(events.indexOf(110) < events.indexOf(19));
        // The width and height come from the track header that mp4File writes.
        assertEquals(320, player.ijkMediaPlayer.getVideoWidth());
        assertEquals(240, player.ijkMediaPlayer.getVideoHeight());

        player.stop();
        assertFalse(player.isPlaying());
        // reset takes the player back to idle, where it accepts a URL again
        player.reset();
        events.clear();
        // The second run plays the local file path directly instead of a served URL and waits only
        // for 602.
        player.setStreamUrl(mp4File().getAbsolutePath(), false);
        player.start();
        awaitEvent(602);
        player.release();
        // release drops the underlying player, and the audio session then reads 0.
        assertNull(player.ijkMediaPlayer);
        assertEquals(0, player.getAudioSession());
    }

    @Test
    public void liveFlvStreamOpensAgainAfterItEnds() throws Exception {
        VideoPlayer player = player(VideoPlayer.PlayerStreamType.PLAYER_STREAM_TYPE_LIVE);
        player.setStreamUrl(uploadClip() + "?stream=live.flv", false);
        player.start();
        awaitEvent(19);
        assertTrue(events.indexOf(602) < events.indexOf(110));
        events.clear();
        // Once the stream has ended, one second of main-looper time is expected to let the player
        // open it again, seen as a fresh 602 in the cleared list.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        awaitEvent(602);
        player.stop();
        player.release();
    }

    @Test
    public void switchUrlMessageOpensAPlayerThatStillReportsErrors() throws Exception {
        VideoPlayer player = player(VideoPlayer.PlayerStreamType.PLAYER_STREAM_TYPE_LIVE);
        player.setStreamUrl(uploadClip() + "?stream=live.flv", false);
        player.start();
        awaitEvent(602);
        JSONObject addr = new JSONObject().put("addr", server.baseUrl() + "/files/none.flv");
        // The message holds dm_error 0 and an addr list with one URL the server does not have, and
        // the player must open it and report event 3.
        player.setSwitchUrlMessage(new JSONObject().put("dm_error", 0).put("addr", new JSONArray().put(addr)).toString());
        awaitEvent(3);
        player.release();
    }

    @Test
    public void failedDataSourceReportsErrorAndStartOpensAgain() throws Exception {
        VideoPlayer player = player(VideoPlayer.PlayerStreamType.PLAYER_STREAM_TYPE_VOD);
        player.setStreamUrl(uploadClip(), false);
        IjkMediaPlayer working = player.ijkMediaPlayer;
        // Swaps in a player whose setDataSource throws, so start must report event 3 at once
        // without polling. The original player is kept so it can be put back.
        player.ijkMediaPlayer = new IjkMediaPlayer(name -> { }, 0, 0) {
            @Override
            public void setDataSource(String path) {
                throw new IllegalArgumentException(path);
            }
        };
        player.start();
        assertTrue(events.contains(3));
        player.ijkMediaPlayer = working;
        // With the working player back, a second start must open the stream again.
        player.start();
        awaitEvent(602);
        player.release();
    }

    @Test
    public void unopenableUrlReportsError() throws Exception {
        VideoPlayer player = player(VideoPlayer.PlayerStreamType.PLAYER_STREAM_TYPE_LIVE);
        player.setStreamUrl(server.baseUrl() + "/files/none.flv", false);
        player.start();
        awaitEvent(3);
        // A URL that never opens must give event 3 and never 602.
        assertFalse(events.contains(602));
        player.release();
    }
}
