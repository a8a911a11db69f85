/*
 * Static mirrors of the ConnectionListener callbacks, each taking the listener first and then the
 * callback's own arguments. Every body is empty: the listener is neither read nor called. Routing
 * a callback through here therefore drops it, for any argument, including null.
 */
package com.wellara.conn.core;

import com.wellara.conn.core.address.ConnAddress;

/**
 * The default handling of a listener callback that a listener passes on: nothing is done.
 */
public final class ListenerDispatcher {
    private ListenerDispatcher() {
    }

    public static void onInit(ConnectionListener listener) {
    }

    public static void onConnectStart(ConnectionListener listener) {
    }

    public static void onConnectStart(ConnectionListener listener, ConnAddress addr, long time) {
    }

    public static void onConnectSuccess(ConnectionListener listener, ConnAddress addr, long cost) {
    }

    public static void onConnectCanceled(ConnectionListener listener, ConnAddress addr, long cost) {
    }

    public static void onConnectFailed(ConnectionListener listener, Throwable cause, long cost) {
    }

    /**
     * onReceive and onMessage here do not chain to each other the way the interface defaults do;
     * both return immediately.
     */
    public static void onReceive(ConnectionListener listener, InkeProtocol protocol) {
    }

    public static void onMessage(ConnectionListener listener, InkeProtocol protocol) {
    }

    public static void onUserEvent(ConnectionListener listener, Object evt) {
    }

    public static void onError(ConnectionListener listener, Throwable cause) {
    }

    public static void onExceptionCaught(ConnectionListener listener, Throwable cause) {
    }

    public static void onActive(ConnectionListener listener) {
    }

    public static void onInactive(ConnectionListener listener) {
    }

    public static void onChannelInActive(ConnectionListener listener) {
    }

    public static void onRelease(ConnectionListener listener) {
    }
}
