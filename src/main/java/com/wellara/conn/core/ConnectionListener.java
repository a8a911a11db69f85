/*
 * Every callback has a default, so implementers override only what they need. InkeConnection calls
 * the first group, which forwards to the second group. onDisconnected and onConnectFailed forward
 * nothing. onChannelInactive goes through onChannelInActive to onInactive, so overriding either
 * step cuts off the later one.
 */
package com.wellara.conn.core;

import com.wellara.conn.core.address.ConnAddress;

/**
 * Connection callbacks. InkeConnection calls the first group; the defaults hand each one on to the
 * name listeners override (onConnectSuccess, onUserEvent, onMessage...), so both naming schemes meet.
 */
public interface ConnectionListener {
    default void onStarted() {
        onConnectStart();
    }

    default void onConnected(ConnAddress addr, long cost) {
        onConnectSuccess(addr, cost);
    }

    default void onDisconnected(ConnAddress addr, long upTime) {
    }

    default void onConnectFailed(Throwable cause, long cost) {
    }

    default void onChannelActive() {
        onActive();
    }

    default void onChannelInactive() {
        onChannelInActive();
    }

    default void onError(Throwable cause) {
        onExceptionCaught(cause);
    }

    default void onEvent(Object evt) {
        onUserEvent(evt);
    }

    default void onReceive(InkeProtocol protocol) {
        onMessage(protocol);
    }

    default void onShutdown() {
        onRelease();
    }

    default void onConnectStart() {
    }

    /**
     * None of the defaults in this interface call this overload, onConnectCanceled or onInit.
     */
    default void onConnectStart(ConnAddress addr, long time) {
    }

    default void onConnectSuccess(ConnAddress addr, long cost) {
    }

    default void onConnectCanceled(ConnAddress addr, long cost) {
    }

    default void onChannelInActive() {
        onInactive();
    }

    default void onExceptionCaught(Throwable cause) {
    }

    default void onUserEvent(Object evt) {
    }

    default void onMessage(InkeProtocol protocol) {
    }

    default void onInit() {
    }

    default void onActive() {
    }

    default void onInactive() {
    }

    default void onRelease() {
    }
}
