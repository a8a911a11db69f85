/*
 * Runs AutoTrackManager against a local BackendServer and checks the event logs it uploads. Each
 * test starts the server, points the upload and config URLs at it, and inits tracking on the
 * application. It then polls: waitForLogs waits for uploaded content, and a loop over
 * server.requests() waits for the config fetch. HomeActivity holds one button inside a
 * LinearLayout, which gives click events a known view path.
 */
package com.quavatro.cyvozo.autotrack;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutoTrackManagerTest {
    /**
     * A server for each test instance, stopped after every test.
     */
    private final BackendServer server = new BackendServer(0);

    /**
     * The single button sits at the path HomeActivity/LinearLayout[0]/Button[0] in click events.
     */
    public static class HomeActivity extends Activity {
        Button button;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout layout = new LinearLayout(this);
            button = new Button(this);
            layout.addView(button);
            setContentView(layout);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), until the joined client logs contain every
     * part. On timeout it returns the latest logs anyway, so the failing assert can show what did
     * arrive.
     */
    private String waitForLogs(String... parts) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            String logs = String.join("\n", server.clientLogs());
            boolean all = true;
            for (String part : parts) {
                // &= checks every part, and any one miss turns all false.
                all &= logs.contains(part);
            }
            if (all) {
                return logs;
            }
            Thread.sleep(50);
        }
        return String.join("\n", server.clientLogs());
    }

    @Test
    public void recordsHeartbeatAppStartPagesAndClicks() throws Exception {
        server.start();
        AutoTrackConfig config = new AutoTrackConfig();
        config.appid = "app";
        config.uid = "42";
        config.uploadUrl = server.baseUrl() + "/log/upload";
        config.configUrl = server.baseUrl() + "/autotrack/config";
        AutoTrackManager.getInstance().initAutoTrack(RuntimeEnvironment.getApplication(), config);
        // The heartbeat is the first upload after init and shows that logs reach the server.
        String logs = waitForLogs("app_heartbeat");
        assertTrue(logs, logs.contains("app_heartbeat"));
        // Waits for the config request so the remote config is in place before the page opens; the
        // extra 200 ms leaves time for its response to be taken in.
        for (int i = 0; i < 100 && !server.requests().toString().contains("/autotrack/config"); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // One click, then pause and stop, should produce click, screen-leave and app_end events.
        controller.get().button.performClick();
        controller.pause().stop();

        logs = waitForLogs("\"app_start\"", "\"app_view_screen_in\"", "\"app_click\"", "\"app_view_screen_leave\"", "\"app_end\"");
        assertTrue(logs, logs.contains("\"app_start\"") && logs.contains("\"app_end\""));
        assertTrue(logs, logs.contains("\"screen_name\":\"HomeActivity\",\"screen_time\""));
        // The first page's previous screen is reported as Launcher.
        assertTrue(logs, logs.contains("\"last_screen_name\":\"Launcher\""));
        assertTrue(logs, logs.contains("\"xpath\":\"HomeActivity/LinearLayout[0]/Button[0]\""));
        assertTrue(logs, logs.contains("\"app_view_screen_leave\""));
        // Upload requests carry appid and uid from the config and empty biz, cv and lc, as the
        // server records them.
        assertTrue(server.requests().toString(), server.requests().toString().contains("appid=app, biz=, cv=, lc=, uid=42"));
    }

    @Test
    public void malformedPatternMatchesNothingAndClickWithNoCurrentPageIsSent() throws Exception {
        server.start();
        // The remote config, served as an uploaded file, holds a malformed pattern.
        HttpURLConnection upload = (HttpURLConnection) new URL(server.baseUrl() + "/upload").openConnection();
        upload.setDoOutput(true);
        try (OutputStream out = upload.getOutputStream()) {
            // The first pattern "[" is not a valid regex. The second, after JSON and regex
            // unescaping, matches paths ending in Button[n].
            out.write("{\"dm_error\":0,\"paths\":[\"[\",\".*Button\\\\[\\\\d+\\\\]\"]}".getBytes(StandardCharsets.UTF_8));
        }
        AutoTrackConfig config = new AutoTrackConfig();
        config.appid = "app";
        config.uploadUrl = server.baseUrl() + "/log/upload";
        // The upload response names the url where the server serves the stored file, and that url
        // becomes the config URL.
        config.configUrl = new JSONObject(new String(upload.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("url");
        AutoTrackManager.getInstance().initAutoTrack(RuntimeEnvironment.getApplication(), config);
        // Waits until the config file has been fetched from the server's /files/ path.
        for (int i = 0; i < 100 && !server.requests().toString().contains("/files/"); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // A second init starts a new monitor, which has seen no page yet.
        AutoTrackManager.getInstance().initAutoTrack(RuntimeEnvironment.getApplication(), config);
        // No pattern matches the layout, so every one is tried.
        ((View) controller.get().button.getParent()).performClick();
        // This button click is the one expected in the log, with no page seen by the new monitor.
        controller.get().button.performClick();

        String logs = waitForLogs("\"app_click\"");
        // The malformed pattern broke nothing: the click is sent with screen_name "unknown" and
        // the full xpath.
        assertTrue(logs, logs.contains("\"screen_name\":\"unknown\",\"xpath\":\"HomeActivity/LinearLayout[0]/Button[0]\""));
    }
}
