/*
 * Carries one flag, fixed when the event is built.
 */
package com.wellara.conn.core.handler.event;

/**
 * User event: the connection's work was cancelled.
 */
public class CancelEvent {
    public final boolean cancelled;

    public CancelEvent(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
