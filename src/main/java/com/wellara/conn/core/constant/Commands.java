/*
 * Command codes as unsigned 16-bit constants, matched with equals against a packet's cmd.
 */
package com.wellara.conn.core.constant;

import com.wellara.conn.core.uint.UInt16;

/**
 * Connection-level commands, above the app's own command codes. Handshake and login travel in plain
 * text; SYNC is a broadcast connection's sync (room subscription), answered uncompressed.
 */
public final class Commands {
    public static final UInt16 HANDSHAKE = UInt16.of(0x1001);
    public static final UInt16 LOGIN = UInt16.of(0x1002);
    public static final UInt16 HEARTBEAT = UInt16.of(0x1003);
    public static final UInt16 LOGOUT = UInt16.of(0x1004);
    /**
     * ConnContext sends this on every active channel, and MsgFilter keeps the answers from
     * reaching Dispatcher.
     */
    public static final UInt16 SYNC = UInt16.of(0x1005);

    private Commands() {
    }
}
