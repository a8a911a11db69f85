package com.sytenia.yimi.nativeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.mechanism.config.ChannelInfo;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;
import com.sytenia.yimi.R;
import com.sytenia.yimi.web.model.JsCallMessage;

import de.greenrobot.event.EventBus;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
        final List<String> scripts = new CopyOnWriteArrayList<>();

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
        ServiceInfoManager.getInstance().setEnvironment(ServiceInfoManager.Environment.TestEnv, false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Page page = new Page();
        EventBus.getDefault().register(page);

        PayDialog dialog = new PayDialog(activity);
        dialog.show();
        dialog.setChargeInfo(3, 1205, 1);
        assertEquals("12.05元", ((TextView) dialog.findViewById(R.id.tv_money)).getText().toString());
        dialog.findViewById(R.id.rl_pay).performClick();
        awaitScripts(page, 1);

        dialog.findViewById(R.id.tv_tip).performClick();
        dialog.findViewById(R.id.rl_ali).performClick();
        dialog.findViewById(R.id.rl_pay).performClick();
        awaitScripts(page, 2);
        dialog.dismiss();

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
        assertEquals(2, orders.size());
        assertEquals(3, page.scripts.size());
        for (String script : page.scripts) {
            assertTrue(script, script.contains("\"dm_error\": 400"));
        }
        assertTrue(page.scripts.get(2), page.scripts.get(2).contains("用户取消了支付"));
    }
}
