/*
 * Runtime-retained annotation that Tracker.track reads before TrackEvent. A class carrying both
 * uses this one, and enabled false drops the event.
 */
package com.quavatro.inke.base.track;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose public fields are sent as a track event by {@link Tracker#track(Object)}.
 * Same meaning as {@link TrackEvent}: type = logType, key = eventKey, realtime = immediate.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TrackConfig {
    int type();

    boolean enabled();

    String key();

    boolean realtime();
}
