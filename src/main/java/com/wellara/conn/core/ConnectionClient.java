package com.wellara.conn.core;

import java.util.ArrayList;

/**
 * What other parts of the app may send over the user connection.
 */
public interface ConnectionClient {
    /** Tells the server that push messages of one source arrived, by task id. */
    void reportReceived(String pushType, ArrayList<String> taskIds);
}
