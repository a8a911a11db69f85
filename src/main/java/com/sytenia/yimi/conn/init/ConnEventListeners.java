/*
 * Provides two shared connection listeners and a recorded connect timestamp. Both listeners extend
 * BaseConnListener, which forwards each connection callback to ListenerDispatcher and carries a
 * volatile active flag that starts false. userEventListener drops user events while inactive and
 * switches itself off when it sees a cancelled CancelEvent. commandListener handles received
 * packets only while active and looks each one up in a fixed set of handshake, login, logout and
 * heartbeat commands. Each listener overrides one callback without calling super, so that callback
 * does not reach ListenerDispatcher.
 */
package com.sytenia.yimi.conn.init;

import com.wellara.conn.core.ConnectionListener;
import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.ListenerDispatcher;
import com.wellara.conn.core.address.ConnAddress;
import com.wellara.conn.core.constant.Commands;
import com.wellara.conn.core.handler.event.CancelEvent;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.utils.CodecUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ConnEventListeners {

    /**
     * Holds -1 until markConnectTime first runs; volatile, so a time written on one thread is seen
     * by readers on other threads.
     */
    private static volatile long lastConnectTime = -1;

    public static void markConnectTime() {
        lastConnectTime = CodecUtils.now();
    }

    public static final BaseConnListener userEventListener = new BaseConnListener() {

        @Override
        public void onUserEvent(Object data) {
            if (!isActive()) {
                return;
            }

            // Only a CancelEvent whose cancelled field is true deactivates the listener; other
            // events, and a CancelEvent with cancelled false, leave it as it is.
            if (data instanceof CancelEvent && ((CancelEvent) data).cancelled) {
                deactivate();
            }
        }
    };

    /**
     * A HashSet lookup, so contains depends on the equals and hashCode of the UInt16 command
     * values.
     */
    private static final Set<UInt16> ignoredCommands = new HashSet<>(Arrays.asList(Commands.HANDSHAKE, Commands.LOGIN, Commands.LOGOUT, Commands.HEARTBEAT));


    public static final BaseConnListener commandListener = new BaseConnListener() {
        @Override
        public void onReceive(InkeProtocol protocol) {
            if (!isActive()) {
                return;
            }

            ignoredCommands.contains(protocol.cmd);
        }
    };

    abstract static class BaseConnListener implements ConnectionListener {

        /**
         * Volatile, so a deactivate on one thread is seen by isActive checks on other threads.
         */
        private volatile boolean active = false;

        public void deactivate() {
            this.active = false;
        }

        public boolean isActive() {
            return active;
        }

        /**
         * Each override here passes this listener and the callback's arguments to
         * ListenerDispatcher unchanged. A subclass that overrides one without calling super skips
         * that forwarding.
         */
        @Override
        public void onInit() {
            ListenerDispatcher.onInit(this);
        }

        @Override
        public void onConnectStart(ConnAddress connAddress, long time) {
            ListenerDispatcher.onConnectStart(this, connAddress, time);
        }

        @Override
        public void onReceive(InkeProtocol protocol) {
            ListenerDispatcher.onReceive(this, protocol);
        }

        @Override
        public void onUserEvent(Object evt) {
            ListenerDispatcher.onUserEvent(this, evt);
        }

        @Override
        public void onError(Throwable throwable) {
            ListenerDispatcher.onError(this, throwable);
        }

        @Override
        public void onConnectFailed(Throwable throwable, long cost) {
            ListenerDispatcher.onConnectFailed(this, throwable, cost);
        }

        @Override
        public void onActive() {
            ListenerDispatcher.onActive(this);
        }

        @Override
        public void onConnectSuccess(ConnAddress connAddress, long cost) {
            ListenerDispatcher.onConnectSuccess(this, connAddress, cost);
        }

        @Override
        public void onInactive() {
            ListenerDispatcher.onInactive(this);
        }

        @Override
        public void onRelease() {
            ListenerDispatcher.onRelease(this);
        }
    }
}
