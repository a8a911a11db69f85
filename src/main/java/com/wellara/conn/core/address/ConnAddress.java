/*
 * Immutable host and port pair naming a server to connect to.
 */
package com.wellara.conn.core.address;

/**
 * A host and port of a connection server.
 */
public class ConnAddress {
    public final String host;
    public final int port;

    public ConnAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public String toString() {
        // Yields host:port, so h and 80 give h:80; UaConnection puts this text into the login
        // sign.
        return host + ":" + port;
    }
}
