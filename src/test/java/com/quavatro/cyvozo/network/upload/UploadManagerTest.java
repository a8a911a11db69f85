/*
 * Uploads a 40000-byte temporary file to the local backend with UploadManager and checks the
 * callbacks and the stored copy. The upload observable is awaited synchronously, then the main
 * looper is idled so listener calls posted there run. Each recorded event is prefixed with whether
 * it ran on the main thread. A successful PUT must end with a full progress report and onSuccess,
 * and the returned URL must serve back the same bytes. A request to an unknown path must return
 * 404 and end with onFailure.
 */
package com.quavatro.cyvozo.network.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.quavatro.cyvozo.network.http.response.UploadResult;
import com.quavatro.cyvozo.network.upload.param.ReqUploadParam;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadManagerTest {

    @Test
    public void uploadsAFileAsAFormAndReportsProgressOnTheMainThread() throws Exception {
        BackendServer server = new BackendServer(0);
        server.start();
        try {
            File file = File.createTempFile("clip", ".mp4");
            byte[] content = new byte[40000];
            // The last byte is set to a non-zero value so the byte comparison fails if the end of
            // the file is lost.
            content[39999] = 7;
            Files.write(file.toPath(), content);
            // The list is synchronized because listener calls may arrive from threads other than
            // the test's.
            List<String> events = Collections.synchronizedList(new ArrayList<>());
            ReqUploadParam param = new ReqUploadParam(server.baseUrl() + "/upload", file);
            param.method = "put";
            param.headers(Collections.singletonMap("X-Test", "1"));

            UploadListener listener = new UploadListener() {
                @Override
                public void onSuccess(UploadResult r) {
                    events.add(onMain() + "ok");
                }

                @Override
                public void onFailure(UploadProgress progress, String message, Exception exception) {
                    events.add(onMain() + "fail " + message);
                }

                @Override
                public void onProgress(UploadProgress progress) {
                    events.add(onMain() + progress.getMessage());
                }
            };
            // toBlocking().single() waits for the one result the observable emits.
            UploadResult result = UploadManager.upload(listener, param).toBlocking().single();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(200, result.code);
            assertEquals("main ok", events.get(events.size() - 1));
            // The progress message just before onSuccess reads sent/total, here 40000/40000.
            assertEquals("main 40000/40000", events.get(events.size() - 2));
            String url = new JSONObject(result.body).getString("url");
            try (InputStream in = new URL(url).openStream()) {
                assertTrue(java.util.Arrays.equals(content, in.readAllBytes()));
            }
            // The second request uses the default method and an unknown path, and its result still
            // arrives as a code of 404 rather than as an error from single.
            assertEquals(404, UploadManager.upload(listener, new ReqUploadParam(server.baseUrl() + "/none", file)).toBlocking().single().code);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("main fail HTTP 404", events.get(events.size() - 1));
        } finally {
            server.stop();
        }
    }

    /**
     * Returns a prefix that tells whether the caller is running on the main looper.
     */
    private static String onMain() {
        return Looper.myLooper() == Looper.getMainLooper() ? "main " : "off main ";
    }
}
