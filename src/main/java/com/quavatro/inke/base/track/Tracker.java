/*
 * Turns annotated event objects into TrackData through reflection and the filler, queues them, and
 * hands copies of the queue to the uploader from one daemon thread. The pending list is the shared
 * state and is always accessed under its own lock. flush takes the list's contents, and a failed
 * upload puts that batch back at the front.
 */
package com.quavatro.inke.base.track;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Batches track events and hands them to its uploader every flush period, or at once with a
 * realtime event. A batch whose upload fails goes back to the queue for the next flush.
 */
public class Tracker {
    private final TrackUploader uploader;
    private final TrackDataFiller filler;
    private final List<TrackData> pending = new ArrayList<>();
    /**
     * One daemon thread runs periodic and realtime flushes, so flush calls never overlap and the
     * thread does not keep the process alive.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "Tracker");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Stores the application context instead of the given one, so an Activity passed here is not
     * retained.
     */
    public static void init(Context context) {
        TrackEnvironment.context = context.getApplicationContext();
    }

    public Tracker(long flushMs, TrackUploader uploader, TrackDataFiller filler) {
        this.uploader = uploader;
        this.filler = filler;
        // The first flush runs flushMs after construction, and each later one flushMs after the
        // previous one ends; flushMs must be positive or scheduling throws.
        executor.scheduleWithFixedDelay(this::flush, flushMs, flushMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Sends the public fields of an object whose class carries @TrackConfig or @TrackEvent; a
     * disabled @TrackConfig sends nothing.
     */
    public void track(Object event) {
        Class<?> type = event.getClass();
        TrackConfig config = type.getAnnotation(TrackConfig.class);
        TrackEvent trackEvent = type.getAnnotation(TrackEvent.class);
        // TrackConfig is checked first, so it decides even when it is disabled.
        if (config != null) {
            if (config.enabled()) {
                track(create(event, config.type(), config.key()), config.realtime());
            }
        } else if (trackEvent != null) {
            track(create(event, trackEvent.logType(), trackEvent.eventKey()), trackEvent.immediate());
        } else {
            // An object with neither annotation throws instead of being dropped.
            throw new IllegalArgumentException(type.getName() + " has no @TrackConfig or @TrackEvent");
        }
    }

    public void track(TrackData trackData, boolean realtime) {
        synchronized (pending) {
            pending.add(trackData);
        }
        // A realtime event triggers a flush of the whole queue on the tracker thread, not just of
        // itself.
        if (realtime) {
            executor.execute(this::flush);
        }
    }

    private TrackData create(Object event, int logType, String key) {
        Map<String, Object> info = new LinkedHashMap<>();
        try {
            // getFields returns public fields, inherited ones included; static fields are skipped
            // so constants never enter info.
            for (Field field : event.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    info.put(field.getName(), field.get(event));
                }
            }
        } catch (IllegalAccessException e) {
            // A reflective access failure reaches the caller of track as an unchecked exception.
            throw new IllegalStateException(e);
        }
        TrackData trackData = TrackDataFactory.create();
        trackData.eventId = key;
        trackData.type = LogType.getName(logType);
        trackData.info = info;
        // Filled after eventId, type and info are set, so the checksum function sees them too.
        filler.fill(trackData);
        return trackData;
    }

    private void flush() {
        final List<TrackData> batch;
        synchronized (pending) {
            if (pending.isEmpty()) {
                // With an empty queue, the uploader is not called.
                return;
            }
            // Copy then clear under the lock, so events tracked during the upload go into the
            // emptied queue.
            batch = new ArrayList<>(pending);
            pending.clear();
        }
        // Success needs no action because the batch was already removed. On failure the batch goes
        // back at index 0, ahead of newer events: batch [a, b] failing after c arrived gives [a,
        // b, c].
        uploader.uploadTrackData(batch, () -> {
        }, () -> {
            synchronized (pending) {
                pending.addAll(0, batch);
            }
        });
    }
}
