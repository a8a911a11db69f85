/*
 * Room-level facade over EventCenter and RoomConnectionManager. enterRoom subscribes the hub
 * before joining, so the new room's events reach it. leaveRoom unsubscribes and clears every
 * EventCenter observer before leaving. Received events fan out to the registered Action2
 * listeners. sendCommand builds a payload and picks the join, leave or general message command.
 */
package com.sytenia.yimi.business.room;

import com.sytenia.yimi.conn.CommandCodes;
import com.wellara.conn.core.uint.UInt16;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action2;

/**
 * 房间事件中心
 */
public class RoomEventHub extends EventObserver {

    private static RoomEventHub INSTANCE = new RoomEventHub();

    private RoomEventHub() {
    }

    public static synchronized RoomEventHub getInstance() {
        return INSTANCE;
    }

    public static void enterRoom(String lid, int ch, int uid) {
        EventCenter.getInstance().subscribe(getInstance());
        RoomConnectionManager.enterRoom(lid, uid, ch);
    }

    public static void leaveRoom(String lid) {
        EventCenter.getInstance().unsubscribe(getInstance());
        // clearObservers removes every observer, not just this hub, so any other EventObserver
        // must subscribe again for the next room.
        EventCenter.getInstance().clearObservers();

        RoomConnectionManager.exitRoom(lid);
    }

    public static void sendCommand(String ev, Map signedMap) {
        final JSONObject payload = new JSONObject();
        try {
            payload.put("b", RoomConnectionManager.buildEventJson("", ev));

            // Each map key becomes a top-level field via String.valueOf. A map key b replaces the
            // event object put above, while a map key time is overwritten by the nanoTime put
            // after the loop.
            for (Object next : signedMap.entrySet()) {
                if (next instanceof Map.Entry) {
                    payload.put(String.valueOf(((Map.Entry) next).getKey()), ((Map.Entry) next).getValue());
                }
            }
            payload.put("time", System.nanoTime());
        } catch (JSONException jse) {
            jse.printStackTrace();
        }

        boolean withAck = false;
        UInt16 cmd = CommandCodes.ROOM_MESSAGE;
        // Only join (c.jr) is sent with retries; leave (c.lr) and any other event is sent once
        // over ROOM_LEAVE or ROOM_MESSAGE.
        if ("c.jr".equals(ev)) {
            cmd = CommandCodes.ROOM_JOIN;
            withAck = true;
        } else if ("c.lr".equals(ev)) {
            cmd = CommandCodes.ROOM_LEAVE;
        }

        RoomConnectionManager.sendWithCallback(cmd, payload, withAck);
    }

    private final List<Action2<String, JSONObject>> listeners = new ArrayList<Action2<String, JSONObject>>();

    @Override
    public void onEvent(String name, JSONObject json) {

        // Callbacks run while holding the list lock, so add and remove calls from other threads
        // wait until dispatch ends.
        synchronized (listeners) {
            for (Action2<String, JSONObject> listener : listeners) {
                listener.call(name, json);
            }
        }
    }

    public void addListener(Action2<String, JSONObject> listener) {
        synchronized (listeners) {
            // Duplicate listeners are ignored, so each listener is called once per event.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(Action2<String, JSONObject> listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
