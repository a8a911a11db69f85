package com.wellara.conn.client;

/**
 * User event: the broadcast connection was asked to disconnect.
 */
public class DisconnectEvent {
}
