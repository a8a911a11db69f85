package com.quavatro.cyvozo.mechanism.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUploaderTest {
    private static final BackendServer SERVER = new BackendServer(0);

    @BeforeClass
    public static void startServer() throws Exception {
        SERVER.start();
    }

    @AfterClass
    public static void stopServer() {
        SERVER.stop();
    }

    private List<String> upload(String url, String path, List<Integer> progress) throws Exception {
        List<String> results = new ArrayList<>();
        FileUploader.getInstance().setProgressListener(progress::add);
        FileUploader.getInstance().upload(new FileUploader.UploadCallback() {
            @Override
            public void onResponse(int code, String text) {
                results.add(code + " " + text);
            }

            @Override
            public void onFailure(int code, String msg, Throwable throwable) {
                results.add("fail " + code);
            }
        }, url, path);
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results;
    }

    @Test
    public void uploadsTheRawFileWithProgress() throws Exception {
        File file = File.createTempFile("cover", ".jpg");
        byte[] content = new byte[20480];
        content[0] = 9;
        Files.write(file.toPath(), content);
        List<Integer> progress = new ArrayList<>();

        List<String> results = upload(SERVER.baseUrl() + "/upload", file.getPath(), progress);

        assertEquals(1, results.size());
        assertTrue(results.get(0), results.get(0).startsWith("200 "));
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        String url = new JSONObject(results.get(0).substring(4)).getString("url");
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(Arrays.equals(content, in.readAllBytes()));
        }
    }

    @Test
    public void reportsAMissingFileAndAServerError() throws Exception {
        assertEquals("[fail 0]", upload(SERVER.baseUrl() + "/upload", "/no/such/file", new ArrayList<>()).toString());
        File file = File.createTempFile("cover", ".jpg");
        assertEquals("[fail 0]", upload(SERVER.baseUrl() + "/missing", file.getPath(), new ArrayList<>()).toString());
    }
}
