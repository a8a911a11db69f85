/*
 * Exercises the HTTP layer against one BackendServer that is started once for the whole class. The
 * tests cover common headers and params built from device info and login, the IP reflect call,
 * sendRequest with field and byte entities and its failures, and FileUploader. Results reach the
 * test through the main looper, so the helpers idle it after blocking or while polling. setUp
 * installs the application, a fixed ChannelInfo and the test environment before each test.
 * callback and calls record outcomes as "ok ip" or "fail code".
 */
package com.quavatro.cyvozo.mechanism.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.mechanism.config.ChannelInfo;
import com.quavatro.cyvozo.mechanism.config.DeviceConfig;
import com.quavatro.cyvozo.mechanism.helper.DeviceInfoHelper;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;
import com.quavatro.cyvozo.network.builder.RequestBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamByteEntity;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.HttpResponse;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import rx.functions.Action0;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpRequestsTest {
    /**
     * requests() keeps every request across tests, so the checks read the last entry.
     */
    private static final BackendServer SERVER = new BackendServer();

    @RequestBuilder.RequestConfig(type = "IP_REFLECT")
    public static class IpParams extends ParamEntity {
        /**
         * A value with a space checks how the field is sent; unset stays null and must not appear
         * in the request.
         */
        public String probe = "x y";
        public Integer unset;
    }

    /**
     * Byte entity whose bytes are sent as the body.
     */
    @RequestBuilder.RequestConfig(type = "CLIENT_LOG_UPLOAD")
    public static class LogParams extends ParamByteEntity {
    }

    public static class IpModel {
        public String ip;
    }

    private final List<String> calls = new ArrayList<>();

    /**
     * Adds "ok <ip>" or "fail <code>" to calls, for example "fail 404".
     */
    private final HttpCallback<HttpResponse<IpModel>> callback = new HttpCallback<HttpResponse<IpModel>>() {
        @Override
        public void onSuccess(HttpResponse<IpModel> data) {
            calls.add("ok " + data.getData().ip);
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            calls.add("fail " + errorCode);
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        SERVER.start();
    }

    @AfterClass
    public static void stopServer() {
        SERVER.stop();
    }

    @Before
    public void setUp() {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        // The lc and cc headers come from the first and third of these values.
        ChannelInfo.instance = new ChannelInfo("lic", "ad", "chan");
        ServiceInfoManager.getInstance().setEnvironment(ServiceInfoManager.Environment.TestEnv, false);
    }

    @Test
    public void buildsCommonParamsFromDeviceInfoAndLogin() {
        Application app = RuntimeEnvironment.getApplication();
        // The operator "46000" is split into country code "460" (first three digits) and net code
        // "00", as the asserts show.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("46000");
        DeviceInfoHelper.collectDeviceInfo();
        assertEquals("460", DeviceConfig.mobileCountryCode);
        assertEquals("00", DeviceConfig.mobileNetCode);
        CommonParamsManager params = CommonParamsManager.getInstance();
        params.buildParams();
        Map<String, String> headers = params.getHeaders();

        assertEquals("lic", headers.get("lc"));
        assertEquals("chan", headers.get("cc"));
        assertEquals("8", headers.get("proto"));
        // meid is the device id passed through encodeReversed, and the test requires it to be
        // non-empty.
        assertEquals(CommonParamsManager.encodeReversed(DeviceConfig.deviceId), headers.get("meid"));
        assertFalse(headers.get("meid").isEmpty());
        assertEquals(String.valueOf(DeviceConfig.totalMemory), headers.get("ram"));
        // The params string is query style and starts with the license pair.
        assertTrue(params.getParamsJson(), params.getParamsJson().startsWith("lc=lic&"));

        // Login adds uid to the headers and sid to the params; both appear together in the params
        // string as "&uid=42&sid=sess-1&".
        params.setLoginInfo("sess-1", 42);
        assertEquals("42", params.getHeaders().get("uid"));
        assertEquals("sess-1", params.getHttpParams().get("sid"));
        assertTrue(params.getParamsJson().contains("&uid=42&sid=sess-1&"));
        // Clearing the login leaves uid as "0" rather than dropping it.
        params.setLoginInfo("", 0);
        assertEquals("0", params.getHeaders().get("uid"));
    }

    @Test
    public void ipReflectStoresTheAddressTheServerSees() throws Exception {
        // refresh returns at once, so this polls up to 500 times, 10 ms apart, idling the main
        // looper so the result can be stored.
        IpAddressManager.getInstance().refresh();
        for (int i = 0; i < 500 && IpAddressManager.getInstance().getIp().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The server reflects the client's address, which is loopback here.
        assertEquals("127.0.0.1", IpAddressManager.getInstance().getIp());
        // The reflect call is the last request recorded and carries the lc header.
        Map<String, String> sent = SERVER.requests().get(SERVER.requests().size() - 1);
        assertEquals("/ip/reflect", sent.get("path"));
        assertEquals("lic", sent.get("lc"));
    }

    /**
     * Blocks for the single response, then idles the main looper so the callback has run before
     * the caller reads calls.
     */
    private HttpResponse<IpModel> send(ParamEntity params) {
        HttpResponse<IpModel> response = HttpRequests.sendRequest(params, new HttpResponse<>(IpModel.class), callback, (byte) 0)
                .toBlocking().single();
        shadowOf(Looper.getMainLooper()).idle();
        return response;
    }

    @Test
    public void sendsFieldsAndParsesTheModel() {
        IpParams params = new IpParams();
        params.requestUrl = SERVER.baseUrl() + "/ip/reflect";
        HttpResponse<IpModel> response = send(params);

        assertTrue(response.isSuccess());
        assertEquals("127.0.0.1", response.getResult().ip);
        assertEquals("[ok 127.0.0.1]", calls.toString());
        String last = SERVER.requests().get(SERVER.requests().size() - 1).toString();
        // probe is sent with its space, and the null field unset is left out.
        assertTrue(last, last.contains("probe=x y") && !last.contains("unset"));
    }

    @Test
    public void reportsServerErrorsAndMissingUrls() {
        IpParams params = new IpParams();
        params.requestUrl = SERVER.baseUrl() + "/missing";
        // One request gets a 404 from an unknown path, and the other has no URL at all.
        HttpResponse<IpModel> failed = send(params);
        HttpResponse<IpModel> noUrl = send(new IpParams());

        assertFalse(failed.isSuccess);
        assertEquals(404, failed.errorCode);
        assertFalse(noUrl.isSuccess());
        // Callbacks in call order: the 404, then -1 for the request with no URL.
        assertEquals("[fail 404, fail -1]", calls.toString());
    }

    @Test
    public void postsTheBytesOfAByteEntity() throws Exception {
        // The body is a gzipped JSON array; the server's clientLogs hold it unpacked, as the last
        // assert checks.
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write("[{\"type\":\"t\"}]".getBytes("UTF-8"));
        }
        LogParams params = new LogParams();
        params.requestUrl = SERVER.baseUrl() + "/log/upload";
        params.bytes = gz.toByteArray();

        assertTrue(send(params).isSuccess());
        assertTrue(SERVER.clientLogs().contains("[{\"type\":\"t\"}]"));
    }

    /**
     * Turns upload results into strings: "code text" on a response, "fail code" on a failure.
     */
    private static FileUploader.UploadCallback collect(List<String> results) {
        return new FileUploader.UploadCallback() {
            @Override
            public void onResponse(int code, String text) {
                results.add(code + " " + text);
            }

            @Override
            public void onFailure(int code, String msg, Throwable throwable) {
                results.add("fail " + code);
            }
        };
    }

    /**
     * Polls up to 500 times, 10 ms apart, idling the main looper each round. On timeout it returns
     * quietly and leaves the size check to fail.
     */
    private static void awaitResults(List<String> results, int count) throws Exception {
        for (int i = 0; i < 500 && results.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Installs the progress listener, starts the upload and waits for its one result.
     */
    private List<String> upload(String url, String path, List<Integer> progress) throws Exception {
        List<String> results = new ArrayList<>();
        FileUploader.getInstance().setProgressListener(progress::add);
        FileUploader.getInstance().upload(collect(results), url, path);
        awaitResults(results, 1);
        return results;
    }

    @Test
    public void uploadsTheRawFileWithProgress() throws Exception {
        File file = File.createTempFile("cover", ".jpg");
        // 20480 bytes with a nonzero first byte, so the download comparison is not just of zeros.
        byte[] content = new byte[20480];
        content[0] = 9;
        Files.write(file.toPath(), content);
        List<Integer> progress = new ArrayList<>();

        List<String> results = upload(SERVER.baseUrl() + "/upload", file.getPath(), progress);

        assertEquals(1, results.size());
        assertTrue(results.get(0), results.get(0).startsWith("200 "));
        // The last progress value reported is 100.
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        // After "200 " comes JSON naming the url where the server serves the file, and downloading
        // it must give back the exact bytes.
        String url = new JSONObject(results.get(0).substring(4)).getString("url");
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(Arrays.equals(content, in.readAllBytes()));
        }
    }

    @Test
    public void twoUploadsStartedTogetherEachSendTheirOwnFileToTheirOwnUrl() throws Exception {
        File file = File.createTempFile("cover", ".jpg");
        List<String> results = new ArrayList<>();
        // Cleared so no earlier list of progress values is fed.
        FileUploader.getInstance().setProgressListener(null);
        // Holds the background tasks until both uploads have been started.
        CountDownLatch started = new CountDownLatch(1);
        // Kept so it can be chained below and restored afterward.
        Func1<Action0, Action0> hook = RxJavaHooks.getOnScheduleAction();
        // Every scheduled action first waits on the latch (up to 5 s), then runs through the old
        // hook if there was one. Neither upload's work starts until both upload calls have
        // returned.
        RxJavaHooks.setOnScheduleAction(action -> () -> {
            try {
                started.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // If interrupted, the held action is dropped.
                return;
            }
            (hook == null ? action : hook.call(action)).call();
        });
        try {
            FileUploader.getInstance().upload(collect(results), SERVER.baseUrl() + "/upload", file.getPath());
            FileUploader.getInstance().upload(collect(results), SERVER.baseUrl() + "/missing", "/no/such/file");
        } finally {
            RxJavaHooks.setOnScheduleAction(hook);
            started.countDown();
        }
        awaitResults(results, 2);

        // The two finish in either order; sorted, "200 ..." comes before "fail 0".
        Collections.sort(results);
        assertEquals(2, results.size());
        assertTrue(results.get(0), results.get(0).startsWith("200 "));
        assertEquals("fail 0", results.get(1));
    }

    @Test
    public void progressPostedBeforeTheListenerIsClearedStillReachesIt() throws Exception {
        File file = File.createTempFile("cover", ".jpg");
        // Same size as the other upload: 20480 zero bytes.
        Files.write(file.toPath(), new byte[20480]);
        List<Integer> progress = new ArrayList<>();
        List<String> results = new ArrayList<>();
        FileUploader.getInstance().setProgressListener(progress::add);
        FileUploader.getInstance().upload(collect(results), SERVER.baseUrl() + "/upload", file.getPath());
        // Waits without idling until something is queued on the main looper, meaning a progress
        // update has been posted.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // Clears the listener after progress was posted but before it ran.
        FileUploader.getInstance().setProgressListener(null);
        awaitResults(results, 1);

        assertTrue(results.toString(), results.get(0).startsWith("200 "));
        // The update posted before the clear still arrives, with 25 as the first value.
        assertEquals(Integer.valueOf(25), progress.get(0));
    }

    @Test
    public void reportsAMissingFileAndAServerErrorOnUpload() throws Exception {
        // Unlike sendRequest's 404, a missing local file and a server error both reach the upload
        // callback as failure code 0.
        assertEquals("[fail 0]", upload(SERVER.baseUrl() + "/upload", "/no/such/file", new ArrayList<>()).toString());
        File file = File.createTempFile("cover", ".jpg");
        assertEquals("[fail 0]", upload(SERVER.baseUrl() + "/missing", file.getPath(), new ArrayList<>()).toString());
    }
}
