/*
 * Checks that messages routed through ConnectionRouter reach EventCenter observers only when their
 * liveid matches the room's or is absent.
 */
package com.sytenia.yimi.business.room;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.wellara.conn.ConnectionRouter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventCenterTest {
    @Test
    public void routedMessagesReachTheRoomOnlyForItsLiveIdOrNone() throws Exception {
        List<String> names = new ArrayList<>();
        EventCenter.getInstance().setLiveId("L1");
        EventCenter.getInstance().subscribe(new EventObserver() {
            @Override
            public void onEvent(String name, JSONObject json) {
                names.add(name);
            }
        });
        ConnectionRouter router = ConnectionRouter.getInstance();
        // Filtered out, because L2 differs from the room's liveid L1.
        router.notifyMessage(new JSONObject("{\"liveid\":\"L2\",\"b\":{\"ev\":\"other\"}}"));
        router.notifyMessage(new JSONObject("{\"liveid\":\"L1\",\"b\":{\"ev\":\"c.msg\"}}"));
        // Has neither liveid nor b.ev, so it reaches the observer with an empty event name.
        router.notifyMessage(new JSONObject("{\"type\":\"notice\"}"));
        assertEquals(List.of("c.msg", ""), names);
        // EventCenter is a shared instance; clearing it keeps this observer out of later tests.
        EventCenter.getInstance().clearObservers();
    }
}
