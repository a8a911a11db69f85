/*
 * Process-wide Observable that receives connection messages through ConnectionEventBridge. It
 * keeps only messages whose live id matches the current room or is 0, and broadcasts each one to
 * observers as a pooled Event. RoomConnectionManager sets the live id on entering a room and
 * resets it on exit.
 */
package com.sytenia.yimi.business.room;

import android.support.v4.util.Pools;

import com.wellara.conn.ConnectionRouter;
import com.quavatro.cyvozo.common.util.Maybe;

import java.util.Observable;

import org.json.JSONObject;

/**
 * 事件中心
 */
public class EventCenter extends Observable {

    private static final EventCenter INSTANCE = new EventCenter();

    /**
     * volatile so a live id written on one thread is seen by the thread dispatching messages.
     */
    private volatile String liveId = "";

    private EventCenter() {
        ConnectionRouter.getInstance().register(new ConnectionEventBridge(this));
    }

    final void dispatchMessage(JSONObject json) {
        if (LiveIdUtils.isLiveIdMatch(json, liveId)) {
            notifyEvent(Event.obtain(extractEventName(json), json));
        }
    }

    @SuppressWarnings("ConstantConditions")
    private static String extractEventName(JSONObject json) {
        // The event name is b.ev; a missing b object or ev key gives an empty string.
        return Maybe.ofNullable(json.optJSONObject("b")).map(j -> j.optString("ev")).orElse("");
    }

    public static EventCenter getInstance() {
        return INSTANCE;
    }

    void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    /**
     * 清除房间所有 EventObserver
     */
    public void clearObservers() {
        this.deleteObservers();
    }

    public void subscribe(EventObserver observer) {
        addObserver(observer);
    }

    public void unsubscribe(EventObserver observer) {
        deleteObserver(observer);
    }

    public void notifyEvent(Event event) {
        // setChanged is required because Observable.notifyObservers does nothing unless the
        // changed flag is set.
        setChanged();
        try {
            notifyObservers(event);
        } finally {
            // Recycled in finally, even if an observer throws. Observers must not keep the Event
            // after update returns, because its fields are cleared and the object is reused.
            event.recycle();
        }
    }

    static class Event {
        /**
         * Keeps at most 10 spare Events; obtain reuses one when available and allocates otherwise.
         */
        private static final Pools.Pool<Event> pool = new Pools.SimplePool<>(10);
        public String name;
        public JSONObject payload;

        private Event() {
        }

        public static Event obtain(String name, JSONObject payload) {
            Event event = pool.acquire();
            if (event == null) {
                event = new Event();
            }
            event.name = name;
            event.payload = payload;
            return event;
        }

        void recycle() {
            name = null;
            payload = null;
            pool.release(this);
        }
    }
}
