/*
 * Collects auto-track events in one shared queue and uploads them in batches from a single daemon
 * worker. sendAutoTrackData wraps the payload with its id, type and time, then queues it.
 * sendFailedAutoTrackData schedules sendQueued, which drains the whole queue, gzips it as one JSON
 * array and posts it to a URL carrying the atom parameters. On failure the batch goes back to the
 * front of the queue. Config queries run on the same worker, so they never overlap an upload.
 */
package com.quavatro.cyvozo.autotrack.track;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavatro.cyvozo.autotrack.AutoTrackConstants;
import com.quavatro.cyvozo.autotrack.network.NetworkManager;
import com.quavatro.cyvozo.autotrack.utils.AutoTrackLogger;
import com.quavatro.cyvozo.mechanism.helper.GzipUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Auto-track events go out as a gzipped JSON array to the upload URL, one worker thread sending.
 * Events not yet sent (held back, or after a failed upload) wait in a queue of at most
 * MAX_COUNT_RETAIN_IN_QUEUE, the oldest dropped first, until sendFailedAutoTrackData.
 */
public class Trackers {
    private static final Gson GSON = new Gson();
    /**
     * Shared by calling threads and the worker. Every read or write happens inside synchronized
     * (sQueue).
     */
    private static final LinkedList<JsonObject> sQueue = new LinkedList<>();
    /**
     * One thread keeps uploads sequential and never concurrent. Being a daemon, it does not keep
     * the process's JVM alive.
     */
    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "AutoTrack");
        thread.setDaemon(true);
        return thread;
    });

    public interface AutoTrackConfigChangeListener {
        /**
         * Called on the worker thread, not the main thread, with the strings from the response's
         * "paths" array.
         */
        void onConfigChange(List<String> paths);
    }

    private Trackers() {
    }

    public static void init(Context context) {
        TrackAtomManager.getInstance().init(context);
    }

    public static void sendAutoTrackData(Object data, String eventId, String logType) {
        // Queues the event and schedules an upload at once.
        sendAutoTrackData(data, eventId, logType, true);
    }

    /**
     * @param sendNow false leaves the event for the retry timer's next round
     */
    public static void sendAutoTrackData(Object data, String eventId, String logType, boolean sendNow) {
        // time is when the event was queued, not when it is sent, so an event retried later keeps
        // its original time.
        JsonObject event = new JsonObject();
        event.addProperty("eid", eventId);
        event.addProperty("type", logType);
        event.addProperty("time", System.currentTimeMillis());
        // Gson serialises data by its fields; a null data becomes JSON null.
        event.add("data", GSON.toJsonTree(data));
        synchronized (sQueue) {
            sQueue.add(event);
            // Trimming here bounds the queue even when sendNow is false and nothing is draining
            // it.
            trim();
        }
        if (sendNow) {
            sendFailedAutoTrackData();
        }
    }

    public static void sendFailedAutoTrackData() {
        // Each call adds one drain task. A task that finds the queue empty returns at once.
        sWorker.execute(Trackers::sendQueued);
    }

    public static void getAutoTrackConfig(AutoTrackConfigChangeListener listener) {
        sWorker.execute(() -> {
            try {
                String body = NetworkManager.getInstance().get(
                        TrackAtomManager.getInstance().withAtom(AutoTrackConstants.AUTO_TRACK_CONFIG_URL));
                List<String> paths = new ArrayList<>();
                // Expects a JSON object holding a "paths" array of strings. Invalid JSON, a
                // missing array or a non-string element throws, the error is logged, and the
                // listener is not called.
                for (JsonElement path : GSON.fromJson(body, JsonObject.class).getAsJsonArray("paths")) {
                    paths.add(path.getAsString());
                }
                listener.onConfigChange(paths);
            } catch (Exception e) {
                AutoTrackLogger.e("config query failed: " + e);
            }
        });
    }

    private static void sendQueued() {
        JsonArray batch = new JsonArray();
        List<JsonObject> events;
        synchronized (sQueue) {
            if (sQueue.isEmpty()) {
                return;
            }
            // Copying and clearing under the lock, then sending outside it, means producers never
            // wait on the network. Events added during the upload wait for the next drain.
            events = new ArrayList<>(sQueue);
            sQueue.clear();
        }
        for (JsonObject event : events) {
            batch.add(event);
        }
        // For example, three queued events go out as one gzipped array of three objects, each with
        // eid, type, time and data.
        byte[] body = GzipUtils.compress(batch.toString().getBytes(StandardCharsets.UTF_8));
        if (!NetworkManager.getInstance().post(
                TrackAtomManager.getInstance().withAtom(AutoTrackConstants.AUTO_TRACK_UPLOAD_URL), body)) {
            AutoTrackLogger.e("upload failed, " + events.size() + " events kept");
            synchronized (sQueue) {
                // Inserting at index 0 puts the failed batch ahead of events queued during the
                // upload, so the queue stays oldest first. trim then drops from the front. If the
                // cap were 100, 80 failed events plus 30 new ones would leave the newest 100,
                // losing the 10 oldest failed ones.
                sQueue.addAll(0, events);
                trim();
            }
        }
    }

    /**
     * The caller must hold the sQueue lock.
     */
    private static void trim() {
        while (sQueue.size() > AutoTrackConstants.MAX_COUNT_RETAIN_IN_QUEUE) {
            sQueue.removeFirst();
        }
    }
}
