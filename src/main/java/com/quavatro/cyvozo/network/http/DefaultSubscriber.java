/*
 * Acts as an RxJava subscriber that ignores values and completion and logs any error with Log.e
 * under the tag "DefaultSubscriber", using the given tag as the message.
 */
package com.quavatro.cyvozo.network.http;

import android.util.Log;

import rx.Subscriber;

/**
 * Subscribes for the side effects only; errors are logged under the tag.
 */
public class DefaultSubscriber extends Subscriber<Object> {
    private final String tag;

    public DefaultSubscriber(String tag) {
        this.tag = tag;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Log.e("DefaultSubscriber", tag, e);
    }

    @Override
    public void onNext(Object o) {
    }
}
