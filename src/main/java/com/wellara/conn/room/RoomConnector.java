/*
 * Keeps at most one room connection in a static field; join and leave are synchronized, so they
 * never interleave.
 */
package com.wellara.conn.room;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.client.ConnContext;
import com.wellara.conn.client.ConnectEvent;
import com.wellara.conn.client.DisconnectEvent;
import com.wellara.conn.core.uint.UInt32;

/**
 * Holds the broadcast connection of the room the user is in.
 */
public final class RoomConnector {
    private static volatile ConnContext context;

    private RoomConnector() {
    }

    public static synchronized void join(UInt32 uid, String liveId, int slot) {
        // Shuts down any previous room first, so joining a second room replaces the first one.
        leave();
        ConnContext ctx = ConnectionManager.createSa(uid);
        // Set before connect, because ConnContext sends liveId and slot in its sync on the new
        // channel.
        ctx.getConfig().liveId = liveId;
        ctx.getConfig().slot = slot;
        // Published before connecting, so getContext returns the new connection at once.
        context = ctx;
        ctx.connect("join room " + liveId);
        ctx.receive(new ConnectEvent());
    }

    public static synchronized void leave() {
        ConnContext ctx = context;
        // Cleared before shutdown, so getContext stops returning a connection that is going away.
        context = null;
        if (ctx != null) {
            ctx.receive(new DisconnectEvent());
            ctx.shutdown();
        }
    }

    public static ConnContext getContext() {
        return context;
    }
}
