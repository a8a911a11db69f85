/*
 * Checks the message dispatcher singleton. Listeners registered for a message id get posted
 * messages either on the main looper or on a worker thread named DistributeThread. A second
 * registration of the same listener is refused, and removing a listener stops later main-thread
 * deliveries. A listener that throws does not stop later worker deliveries. Main-looper deliveries
 * run only when the test idles the Robolectric main looper, while worker deliveries are awaited
 * with latches.
 */
package com.quavatro.cyvozo.mechanism.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageDispatcherTest {

    @Test
    public void deliversOnTheMainThreadAndOnTheWorker() throws Exception {
        MessageDispatcher dispatcher = MessageDispatcher.getInstance();
        List<String> main = new ArrayList<>();
        List<String> worker = new ArrayList<>();
        // Each of the two posts to 7001 reaches onWorker once, so the latch reaches zero only
        // after both worker deliveries have run.
        CountDownLatch workerDone = new CountDownLatch(2);
        MessageListener onMain = (what, a1, a2, payload) ->
                main.add(what + ":" + a1 + ":" + payload + ":" + (Looper.myLooper() == Looper.getMainLooper()));
        MessageListener onWorker = (what, a1, a2, payload) -> {
            worker.add(what + ":" + a2 + ":" + Thread.currentThread().getName());
            workerDone.countDown();
        };
        assertTrue(dispatcher.addListener(7001, onMain));
        // Adding the same listener for the same id a second time returns false, so onMain stays
        // registered once and gets each message once.
        assertEquals(false, dispatcher.addListener(7001, onMain));
        // With false as the third argument, the listener runs off the main looper, as the
        // thread-name checks below show.
        dispatcher.addListener(7001, onWorker, false);

        dispatcher.post(7001, 1, 2, "a");
        dispatcher.post(7001, 3, 4, "b");
        // No listener is registered for 7002, so this post must add nothing to either list.
        dispatcher.post(7002, 0, 0, "nobody");
        // Main-thread deliveries wait on the paused main looper and run only when it is idled
        // here.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(workerDone.await(5, TimeUnit.SECONDS));
        dispatcher.removeListener(7001, onMain);
        // This post is sent after onMain is removed, so main must still hold only the first two
        // entries.
        dispatcher.post(7001, 5, 6, "c");
        shadowOf(Looper.getMainLooper()).idle();

        // Main entries record a1, the payload and whether the listener ran on the main looper;
        // worker entries record a2 and the thread name.
        assertEquals("[7001:1:a:true, 7001:3:b:true]", main.toString());
        assertEquals("7001:2:DistributeThread", worker.get(0));
        assertEquals("7001:4:DistributeThread", worker.get(1));
    }

    @Test
    public void aThrowingWorkerListenerLeavesLaterDeliveriesRunning() throws Exception {
        MessageDispatcher dispatcher = MessageDispatcher.getInstance();
        CountDownLatch delivered = new CountDownLatch(2);
        dispatcher.addListener(7003, (what, a1, a2, payload) -> {
            // This listener is registered first and throws on every message, yet both posts must
            // still reach the second listener and bring its latch to zero.
            throw new IllegalStateException("listener failed");
        }, false);
        dispatcher.addListener(7003, (what, a1, a2, payload) -> delivered.countDown(), false);

        dispatcher.post(7003, 0, 0, "a");
        dispatcher.post(7003, 0, 0, "b");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(delivered.await(5, TimeUnit.SECONDS));
    }
}
