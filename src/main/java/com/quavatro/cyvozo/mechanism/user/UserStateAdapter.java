/*
 * Gives every UserStateListener callback a body that only logs an empty message, so subclasses
 * override just the events they need.
 */
package com.quavatro.cyvozo.mechanism.user;

import com.quavatro.cyvozo.logger.AppLogger;

public abstract class UserStateAdapter implements UserStateListener {

    @Override
    public void onPreLogin() {
        AppLogger.log("");
    }

    @Override
    public void onLogin() {
        AppLogger.log("");
    }

    @Override
    public void onPreLogout() {
        AppLogger.log("");
    }

    @Override
    public void onLogout() {
        AppLogger.log("");
    }
}
