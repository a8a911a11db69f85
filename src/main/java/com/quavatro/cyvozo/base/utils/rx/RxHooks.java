/*
 * init installs one process-wide RxJavaHooks error handler that logs through AppLogger. It applies
 * to every RxJava chain, and calling init again replaces the handler.
 */
package com.quavatro.cyvozo.base.utils.rx;

import com.quavatro.cyvozo.logger.AppLogger;

import rx.plugins.RxJavaHooks;

/**
 * Routes RxJava errors that no subscriber handles to the app log instead of the thread's
 * uncaught-exception handler.
 */
public final class RxHooks {
    private RxHooks() {
    }

    public static void init() {
        RxJavaHooks.setOnError(t -> AppLogger.error(t, "RxJava undeliverable error"));
    }
}
