/*
 * Covers service configuration lookups. One test switches ServiceInfoManager between the public
 * and test environments and reads server URLs and switches from each environment's host file. The
 * other builds a ServiceInfoCache over a string preference seeded from the public_host.json asset
 * and merges an update into it. It then reads the data back through a second cache on the same
 * preference to show the merge was persisted, and finally invalidates it.
 */
package com.quavatro.cyvozo.serviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.base.utils.prefs.SharedPrefs;
import com.quavatro.cyvozo.serviceinfo.model.ServerUrlModel;
import com.quavatro.cyvozo.serviceinfo.model.ServiceInfoModel;
import com.quavatro.cyvozo.serviceinfo.model.SwitchModel;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceInfoCacheTest {

    @Before
    public void attach() {
        AppContext.attach(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads the whole asset as one string, since the \A delimiter matches only at the start of
     * input, and uses it as the default of a preference named after the asset. The stream is
     * closed even when reading fails.
     */
    private static ServiceInfoCache cacheOf(String asset) throws Exception {
        InputStream in = AppContext.getContext().getAssets().open(asset);
        try {
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            return new ServiceInfoCache(SharedPrefs.ofString("cache-" + asset, json));
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    @Test
    public void environmentsReadTheirHostFiles() throws Exception {
        ServiceInfoManager manager = ServiceInfoManager.getInstance();
        manager.setEnvironment(ServiceInfoManager.Environment.PublicEnv, false);
        assertEquals("https://serviceinfo.example/serviceinfo/info", manager.getConfigValue("LIVE_SERVICEINFO"));
        // In the public environment ast_switch reads as off even with true as the first argument.
        assertFalse(manager.isSwitchOn(true, "ast_switch"));

        manager.setEnvironment(ServiceInfoManager.Environment.TestEnv, true);
        assertEquals("http://127.0.0.1:18080/serviceinfo/info", manager.getConfigValue("LIVE_SERVICEINFO"));
        // An unknown key yields an empty string rather than null.
        assertEquals("", manager.getConfigValue("NO_SUCH_KEY"));
        assertTrue(manager.isSwitchOn(true, "ast_switch"));
        // With false as the first argument the switch reads as off even where true reads it as on,
        // and an unknown switch reads as off.
        assertFalse(manager.isSwitchOn(false, "ast_switch"));
        assertFalse(manager.isSwitchOn(true, "no_such_switch"));
    }

    @Test
    public void updateMergesNewEntriesOverOldAndPersistsThem() throws Exception {
        ServiceInfoCache cache = cacheOf("public_host.json");
        ServiceInfoModel update = new ServiceInfoModel();
        update.md5 = "m2";
        update.logId = "log2";
        ServerUrlModel url = new ServerUrlModel();
        url.key = "IMAGE";
        url.url = "https://img.example/";
        update.servers.add(url);
        SwitchModel flag = new SwitchModel("ast_switch");
        // The update's ast_switch value of 1 must replace the stored one.
        flag.switch_ = 1;
        update.switchs.add(flag);

        cache.updateModel(update);

        // This second cache has an empty default, so it can find the merged entries only if
        // updateModel wrote them to the preference.
        ServiceInfoCache reread = new ServiceInfoCache(SharedPrefs.ofString("cache-public_host.json", ""));
        assertEquals("https://img.example/", reread.getServerUrl("IMAGE"));
        // LIVE_SERVICEINFO is not in the update, so finding it still there shows that entries are
        // merged rather than replaced wholesale.
        assertEquals("https://serviceinfo.example/serviceinfo/info", reread.getServerUrl("LIVE_SERVICEINFO"));
        assertEquals(1, reread.findSwitch("ast_switch").switch_);
        assertEquals("m2", reread.getMd5());

        reread.invalidate();
        // After invalidate the merged IMAGE URL is gone and the lookup returns an empty string.
        assertEquals("", reread.getServerUrl("IMAGE"));
    }
}
