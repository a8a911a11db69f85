package com.wellara.conn.core.constant;

import com.wellara.conn.core.uint.UInt16;

/**
 * Connection-level commands, above the app's own command codes. Handshake and login (CMD_A, CMD_B)
 * travel in plain text; CMD_F is a broadcast connection's sync (room subscription), answered uncompressed.
 */
public final class Commands {
    public static final UInt16 HANDSHAKE = UInt16.of(0x1001);
    public static final UInt16 LOGIN = UInt16.of(0x1002);
    public static final UInt16 HEARTBEAT = UInt16.of(0x1003);
    public static final UInt16 LOGOUT = UInt16.of(0x1004);
    public static final UInt16 CMD_A = HANDSHAKE;
    public static final UInt16 CMD_B = LOGIN;
    public static final UInt16 CMD_F = UInt16.of(0x1005);

    private Commands() {
    }
}
