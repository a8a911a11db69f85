package com.wellara.conn.client;

/**
 * User event: the broadcast connection was asked to connect.
 */
public class ConnectEvent {
}
