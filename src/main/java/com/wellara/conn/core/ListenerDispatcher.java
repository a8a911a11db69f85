package com.wellara.conn.core;

import com.wellara.conn.core.address.ConnAddress;

/**
 * The default handling of a listener callback that a listener passes on: nothing is done.
 */
public final class ListenerDispatcher {
    private ListenerDispatcher() {
    }

    public static void onInit(ConnectionListener l) {
    }

    public static void onConnectStart(ConnectionListener l) {
    }

    public static void onConnectStart(ConnectionListener l, ConnAddress addr, long time) {
    }

    public static void onConnectSuccess(ConnectionListener l, ConnAddress addr, long cost) {
    }

    public static void onConnectCanceled(ConnectionListener l, ConnAddress addr, long cost) {
    }

    public static void onConnectFailed(ConnectionListener l, Throwable cause, long cost) {
    }

    public static void onReceive(ConnectionListener l, InkeProtocol protocol) {
    }

    public static void onMessage(ConnectionListener l, InkeProtocol protocol) {
    }

    public static void onUserEvent(ConnectionListener l, Object evt) {
    }

    public static void onError(ConnectionListener l, Throwable cause) {
    }

    public static void onExceptionCaught(ConnectionListener l, Throwable cause) {
    }

    public static void onActive(ConnectionListener l) {
    }

    public static void onInactive(ConnectionListener l) {
    }

    public static void onChannelInActive(ConnectionListener l) {
    }

    public static void onRelease(ConnectionListener l) {
    }
}
