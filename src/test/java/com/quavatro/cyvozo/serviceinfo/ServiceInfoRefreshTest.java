/*
 * Tests the network refresh of service configuration against the local backend. The first test
 * calls refresh in the test environment and waits until the common request headers carry the log
 * id the backend returns. It then checks the merged URLs, the switch, the log id and the
 * parameters of the request sent. The second test runs ServiceInfoComponent through its create and
 * ready callbacks and checks that exactly one info request reaches the server.
 */
package com.quavatro.cyvozo.serviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.mechanism.config.ChannelInfo;
import com.quavatro.cyvozo.mechanism.http.CommonParamsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceInfoRefreshTest {

    @Test
    public void refreshFetchesAndMergesTheServersConfig() throws Exception {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        ChannelInfo.instance = new ChannelInfo("lic", "ad", "chan");
        BackendServer server = new BackendServer();
        server.start();
        try {
            ServiceInfoManager manager = ServiceInfoManager.getInstance();
            manager.setEnvironment(ServiceInfoManager.Environment.TestEnv, false);
            // VOICE_UPLOAD is empty before the refresh, so the later value must come from the
            // server's response.
            assertEquals("", manager.getConfigValue("VOICE_UPLOAD"));

            manager.refresh();
            // Polls every 10 ms, up to 500 times, until the logid header equals the server's log
            // id, which serves as the sign that the refresh has been applied.
            for (int i = 0; i < 500 && !"backend-log-1".equals(CommonParamsManager.getInstance().getHeaders().get("logid")); i++) {
                Thread.sleep(10);
            }

            assertEquals(server.baseUrl() + "/upload", manager.getConfigValue("VOICE_UPLOAD"));
            assertEquals(server.baseUrl() + "/ip/reflect", manager.getConfigValue("IP_REFLECT"));
            assertEquals("backend-log-1", manager.getLogId());
            assertTrue(manager.isSwitchOn(true, "ast_switch"));
            assertFalse(manager.isSwitchOn(false, "ast_switch"));
            // The first recorded request must be the info call. It sends md5 as built-in, and lc
            // carries the first value given to ChannelInfo.
            Map<String, String> sent = server.requests().get(0);
            assertEquals("/serviceinfo/info", sent.get("path"));
            assertEquals("built-in", sent.get("md5"));
            assertEquals("lic", sent.get("lc"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void componentRunsOneRefresherThroughCreateAndReady() throws Exception {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        ChannelInfo.instance = new ChannelInfo("lic", "ad", "chan");
        BackendServer server = new BackendServer();
        server.start();
        try {
            ServiceInfoComponent component = new ServiceInfoComponent();
            component.onApplicationCreate(RuntimeEnvironment.getApplication());
            component.onApplicationReady(RuntimeEnvironment.getApplication());
            // Waits for the first info request, then half a second more so that any second refresh
            // would have time to arrive before the count.
            for (int i = 0; i < 500 && !server.requests().toString().contains("/serviceinfo/info"); i++) {
                Thread.sleep(10);
            }
            Thread.sleep(500);
            assertEquals(server.requests().toString(), 1,
                    server.requests().stream().filter(r -> "/serviceinfo/info".equals(r.get("path"))).count());
        } finally {
            server.stop();
        }
    }
}
