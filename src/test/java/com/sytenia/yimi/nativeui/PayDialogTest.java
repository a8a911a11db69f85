/*
 * Drives PayDialog and checks what it reports to the H5 page. Page subscribes on the default
 * EventBus and keeps the script of every JsCallMessage. awaitScripts runs the main looper until
 * enough scripts arrive. The first test creates orders on the backend server for two payment
 * methods, then cancels a third dialog. The second test points the order endpoint at a local
 * server that answers with HTML and expects a failure report.
 */
package com.sytenia.yimi.nativeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.base.utils.prefs.SharedPrefs;
import com.quavatro.cyvozo.mechanism.config.ChannelInfo;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;
import com.sytenia.yimi.R;
import com.sytenia.yimi.web.model.JsCallMessage;

import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayDialogTest {
    private static final BackendServer SERVER = new BackendServer();

    /** Stands for the H5 page that receives the pay result. */
    public static class Page {
        /**
         * Filled from whichever thread posts the message, hence a copy-on-write list.
         */
        final List<String> scripts = new CopyOnWriteArrayList<>();

        /**
         * EventBus finds this subscriber by the onEvent name and the JsCallMessage parameter type,
         * so both must stay as they are.
         */
        public void onEvent(JsCallMessage message) {
            scripts.add(message.script);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        SERVER.start();
    }

    @AfterClass
    public static void stopServer() {
        SERVER.stop();
    }

    private static void awaitScripts(Page page, int count) {
        // Gives up after ten seconds of wall time and names the scripts seen so far.
        long end = System.currentTimeMillis() + 10_000;
        while (page.scripts.size() < count) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no pay result: " + page.scripts);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void ordersAreCreatedAndReportedUnpaidForWeChatAndAlipayAndDismissIsACancel() {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        ChannelInfo.instance = new ChannelInfo("app", "key", "channel"); // as the startup's config step does
        // With the test environment selected, order requests are expected in the request log of
        // the server started above.
        ServiceInfoManager.getInstance().setEnvironment(ServiceInfoManager.Environment.TestEnv, false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Page page = new Page();
        EventBus.getDefault().register(page);

        PayDialog dialog = new PayDialog(activity);
        dialog.show();
        // The second argument is shown divided by 100: 1205 becomes 12.05元.
        dialog.setChargeInfo(3, 1205, 1);
        assertEquals("12.05元", ((TextView) dialog.findViewById(R.id.tv_money)).getText().toString());
        // First payment, with the dialog's default method.
        dialog.findViewById(R.id.rl_pay).performClick();
        awaitScripts(page, 1);

        dialog.findViewById(R.id.tv_tip).performClick();
        // tv_tip and then rl_ali select the other payment method before the second payment.
        dialog.findViewById(R.id.rl_ali).performClick();
        dialog.findViewById(R.id.rl_pay).performClick();
        awaitScripts(page, 2);
        dialog.dismiss();

        // A dialog dismissed without paying creates no order but still reports, giving the third
        // script.
        PayDialog cancelled = new PayDialog(activity);
        cancelled.show();
        cancelled.dismiss();
        EventBus.getDefault().unregister(page);

        List<Map<String, String>> orders = new java.util.ArrayList<>();
        for (Map<String, String> request : SERVER.requests()) {
            if ("/payment/create".equals(request.get("path"))) {
                orders.add(request);
            }
        }
        // Two payments give two /payment/create requests; the cancelled dialog adds none.
        assertEquals(2, orders.size());
        assertEquals(3, page.scripts.size());
        for (String script : page.scripts) {
            // No payment completes here, so every report, the cancel included, carries dm_error
            // 400.
            assertTrue(script, script.contains("\"dm_error\": 400"));
        }
        assertTrue(page.scripts.get(2), page.scripts.get(2).contains("用户取消了支付"));
    }

    @Test
    public void anOrderAnswerThatIsNotJsonIsReportedAsAFailure() throws Exception {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        ChannelInfo.instance = new ChannelInfo("app", "key", "channel");
        // Port 0 picks a free port. Every path answers 200 with an HTML body, which is not JSON.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", ex -> {
            byte[] html = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, html.length);
            ex.getResponseBody().write(html);
            ex.close();
        });
        busy.start();
        ServiceInfoManager.getInstance().setEnvironment(ServiceInfoManager.Environment.PublicEnv, false);
        // The service list cached under the test environment's key maps PAYMENT_CREATE to the
        // local server. It is written while the public environment is selected, and TestEnv is
        // selected after the write.
        SharedPrefs.ofString("service-info-cache-test-env-s", "").set(new JSONObject().put("servers", new JSONArray()
                .put(new JSONObject().put("key", "PAYMENT_CREATE").put("url", "http://127.0.0.1:" + busy.getAddress().getPort() + "/")))
                .toString());
        ServiceInfoManager.getInstance().setEnvironment(ServiceInfoManager.Environment.TestEnv, false);
        Page page = new Page();
        EventBus.getDefault().register(page);
        try {
            PayDialog dialog = new PayDialog(Robolectric.buildActivity(Activity.class).setup().get());
            dialog.show();
            dialog.setChargeInfo(3, 1205, 1);
            dialog.findViewById(R.id.rl_pay).performClick();
            awaitScripts(page, 1);
            // An order answer that cannot be read as JSON is reported the same way as an unpaid
            // order, with dm_error 400.
            assertTrue(page.scripts.get(0), page.scripts.get(0).contains("\"dm_error\": 400"));
            dialog.dismiss();
        } finally {
            EventBus.getDefault().unregister(page);
            busy.stop(0);
            // Clearing all preferences and selecting the public environment again keeps the cached
            // service list out of other tests.
            SharedPrefs.preferences().edit().clear().commit();
            ServiceInfoManager.getInstance().setEnvironment(ServiceInfoManager.Environment.PublicEnv, false);
        }
    }
}
