/*
 * Read by Tracker.track only when TrackConfig is absent. It has no enabled member, so every
 * annotated event is queued.
 */
package com.quavatro.inke.base.track;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose public fields are sent as a track event by {@link Tracker#track(Object)}.
 * Same meaning as {@link TrackConfig}, under other member names.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TrackEvent {
    int logType();

    boolean immediate();

    String eventKey();

    boolean aggregate();
}
