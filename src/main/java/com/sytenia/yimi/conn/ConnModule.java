/*
 * Ties the connection layer to the app's component lifecycle. On create it loads connection
 * configuration, sets up the shared connection manager, and opens a user connection if someone is
 * already logged in. Login opens the per-user connection and logout drops it, with logout also
 * leaving the room connection. The static initialized flag makes the logged-in check in onReady
 * and init connect at most once per process, while onLogin connects every time. All other
 * lifecycle callbacks are passed on unchanged to LifecycleDispatcher.
 */
package com.sytenia.yimi.conn;

import android.app.Application;
import android.content.res.Configuration;
import android.support.annotation.NonNull;

import com.sytenia.yimi.conn.config.ConnConfigManager;
import com.sytenia.yimi.conn.init.ConnectionFactory;
import com.wellara.conn.core.InkeConnection;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.user.UserConnManager;
import com.wellara.core.annotation.InkeComponent;
import com.wellara.core.lifecycle.LifecycleDispatcher;
import com.quavatro.cyvozo.ComponentEnv;
import com.quavatro.cyvozo.ComponentLifecycle;
import com.quavatro.cyvozo.common.util.Maybe;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.concurrent.atomic.AtomicBoolean;

@InkeComponent
public class ConnModule implements ComponentLifecycle {

    /**
     * Static, so it is shared by every ConnModule instance, and nothing here resets it, not even
     * logout.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    @Override
    public void onReady() {
        connectIfLoggedIn();
    }

    @Override
    public void onDelayedCreate(@NonNull Application application) {
        // Delayed creation sets up only when ComponentEnv reports enabled, while onCreate sets up
        // unconditionally. init has no guard of its own beyond the flag in connectIfLoggedIn.
        if (ComponentEnv.isEnabled()) {
            init();
        }
    }

    @Override
    public void onCreate(@NonNull Application application) {
        init();
    }

    private void init() {
        // Runs before connectAll, which reads ConnSettings values while building its
        // configuration. The user connection comes last, after the manager has been set up.
        ConnConfigManager.load();
        ConnectionFactory.connectAll();
        connectIfLoggedIn();
    }

    @Override
    public void onLogin() {
        // Bypasses the initialized flag, so every login connects, even after an earlier automatic
        // connect.
        connectUser(UserManager.getInstance().getUid());
    }

    @Override
    public void onLogout() {
        disconnectUser();
        // The user connection is dropped before the room connection is left.
        com.wellara.conn.room.RoomConnector.leave();
    }

    private void connectIfLoggedIn() {
        final int uid = UserManager.getInstance().getUid();
        // The uid check runs first, so while logged out (uid 0 or negative) the flag is not
        // consumed and a later onReady can still connect. Only the first caller with a positive
        // uid wins compareAndSet.
        if (uid > 0 && initialized.compareAndSet(false, true)) {
            connectUser(uid);
        }
    }

    /**
     * With no current connection, or one for the same uid, it just connects. If a connection for
     * uid 7 exists when uid 9 logs in, it disconnects 7 first and then connects 9.
     */
    private void connectUser(int uid) {
        // Drop the current user connection if it belongs to another user
        Maybe.ofNullable(UserConnManager.current())
                .map(InkeConnection::getUserId)
                .ifPresent(target -> {
                    if (target.value != uid) {
                        disconnectUser();
                    }
                });

        UserConnManager.connect(UInt32.of(uid), true);
    }

    private void disconnectUser() {
        UserConnManager.disconnect();
    }

    @Override
    public void onStart() {
        // This and the callbacks below add no logic of their own; each passes this module and the
        // event's arguments to LifecycleDispatcher.
        LifecycleDispatcher.dispatchStart(this);
    }

    @Override
    public void onStop() {
        LifecycleDispatcher.dispatchStop(this);
    }

    @Override
    public void onForeground() {
        LifecycleDispatcher.dispatchForeground(this);
    }

    @Override
    public void onBackground() {
        LifecycleDispatcher.dispatchBackground(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LifecycleDispatcher.dispatchConfigChanged(this, newConfig);
    }

    @Override
    public void onLowMemory() {
        LifecycleDispatcher.dispatchLowMemory(this);
    }

    @Override
    public void onTrimMemory(int level) {
        LifecycleDispatcher.dispatchTrimMemory(this, level);
    }
}
