/*
 * Checks that RankLevelStore.load, run against the local backend in the test environment, fills
 * the store's levels with the three entries the server sends, and that the entry at index 2 has
 * level 2. The load finishes asynchronously, so the test polls while idling the main looper.
 */
package com.quavatro.cyvozo.mechanism.user.resource.ranklevel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.mechanism.config.ChannelInfo;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RankLevelStoreTest {
    @Test
    public void loadStoresEachRankLevelTheServerSends() throws Exception {
        BackendServer server = new BackendServer();
        server.start();
        try {
            AppContext.setApplication(RuntimeEnvironment.getApplication());
            ChannelInfo.instance = new ChannelInfo("lic", "ad", "chan");
            ServiceInfoManager.getInstance().setEnvironment(ServiceInfoManager.Environment.TestEnv, false);
            RankLevelStore store = RankLevelStore.getInstance();
            store.load();
            // Polls up to 500 times 10 ms apart, about 5 seconds, and stops as soon as three
            // levels are stored. Each round idles the main looper so that results posted there are
            // applied.
            for (int i = 0; i < 500 && store.levels.size() < 3; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(3, store.levels.size());
            assertEquals(2, store.levels.get(2).level);
        } finally {
            // Stopping the server in finally happens even when load or an assertion fails.
            server.stop();
        }
    }
}
