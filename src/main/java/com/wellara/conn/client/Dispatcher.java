/*
 * Process-wide MessageObservable that ConnContext hands its room packets to.
 */
package com.wellara.conn.client;

import com.wellara.conn.core.observer.MessageObservable;

/**
 * The JSON messages of the broadcast connection, from its socket or from the HTTP backup.
 */
public class Dispatcher extends MessageObservable {
    /**
     * Created eagerly when the class loads.
     */
    private static final Dispatcher INSTANCE = new Dispatcher();

    public static Dispatcher getInstance() {
        return INSTANCE;
    }
}
