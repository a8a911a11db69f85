/*
 * Offers one shared MessageObservable, created when the class loads, for observing the JSON
 * messages that arrive on the user connection.
 */
package com.wellara.conn.ua;

import com.wellara.conn.core.observer.MessageObservable;

/**
 * The JSON messages that arrive on the user connection.
 */
public class UaDispatcher extends MessageObservable {
    private static final UaDispatcher INSTANCE = new UaDispatcher();

    public static UaDispatcher getInstance() {
        return INSTANCE;
    }
}
