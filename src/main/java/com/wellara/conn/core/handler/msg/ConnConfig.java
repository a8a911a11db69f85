/*
 * The fields are volatile so values set before connecting are seen by the threads that later build
 * the sync request; slot starts at 0.
 */
package com.wellara.conn.core.handler.msg;

/**
 * The room a broadcast connection subscribes to: its live id and slot.
 */
public class ConnConfig {
    public volatile String liveId = "";
    public volatile int slot;
}
