/*
 * Keeps the room URL, the last room id and slot, and a sequence counter. kronosStartPlay derives
 * the server from the URL and the SSRCs from the room id and slot. kronosRedispatch repeats the
 * last start, while initRoomManager and kronosStartGetInfo only log.
 */
package com.quavatro.meelivevideo;

import android.net.Uri;
import android.util.Log;

/**
 * Gets a krns stream's server and SSRCs for a room slot and hands them to the player through
 * streamInfoCallback, which opens the stream. The server comes from the room URL; a URL without host and
 * port gives a failed status, and nothing opens.
 */
class KronosRoom {
    private final VideoPlayer player;
    private String roomUrl;
    private int sequence;
    private String roomId = "";
    private int slot;

    KronosRoom(VideoPlayer player) {
        this.player = player;
    }

    void initRoomManager(String roomId, int slot) {
        Log.i("KronosRoom", "room manager for " + roomId + " slot " + slot);
    }

    void kronosSetRoomInfo(String url, String roomId, int slot) {
        roomUrl = url;
    }

    void kronosStartGetInfo() {
        Log.i("KronosRoom", "room info from " + roomUrl);
    }

    void kronosStartPlay(String roomId, int slot) {
        this.roomId = roomId;
        this.slot = slot;
        // A null URL is parsed as empty, which has no host, so the status is -1.
        Uri uri = Uri.parse(roomUrl == null ? "" : roomUrl);
        String ip = uri.getHost();
        int port = uri.getPort();
        // Each slot of a room has its own SSRC pair: audio on even numbers, video on the next odd one.
        long localSsrc = ((roomId.hashCode() & 0xffffL) << 8) + slot * 4L;
        // The sequence is incremented first, so the first callback gets 1. Status 0 needs a host
        // and an explicit port, because getPort is -1 when the URL names none. Example: hash low
        // bits 0x0012 and slot 1 give 0x1200 + 4 = 4612 and 4614, and slots sit 4 apart.
        player.streamInfoCallback(++sequence, ip == null || port < 0 ? -1 : 0, localSsrc, localSsrc + 2, ip, port);
    }

    void kronosRedispatch(boolean force, long ssrc) {
        Log.i("KronosRoom", "redispatch ssrc " + ssrc);
        // Restarts with the saved room id and slot, giving the same SSRCs under a new sequence
        // number; before any start these are "" and 0.
        kronosStartPlay(roomId, slot);
    }
}
