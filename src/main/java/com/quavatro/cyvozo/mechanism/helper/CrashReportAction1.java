/*
 * Serves as an RxJava error callback: each throwable it receives is logged through AppLogger under
 * the label fixed at construction, and is never rethrown.
 */
package com.quavatro.cyvozo.mechanism.helper;

import com.quavatro.cyvozo.logger.AppLogger;

import rx.functions.Action1;

/**
 * An onError action that logs the error with the given label.
 */
public class CrashReportAction1 implements Action1<Throwable> {
    private final String label;

    public CrashReportAction1(String label) {
        this.label = label;
    }

    @Override
    public void call(Throwable throwable) {
        AppLogger.error(throwable, label);
    }
}
