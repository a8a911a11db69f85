/*
 * Builds and sends analytics events for push messages: the notification permission state, and the
 * arrive, click and show of a push. Each event gathers string fields into a map, asks
 * FlutterIKTracker for TrackData and hands it to the tracker only when that data is not null.
 */
package com.sytenia.yimi.business.push;

import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;

import com.sytenia.yimi.FlutterIKTracker;
import com.sytenia.yimi.business.push.base.passthrough.PushModel;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.inke.base.track.TrackData;

import java.util.HashMap;
import java.util.Map;

public class PushTracker {
    public static void trackNotificationSwitch() {
        // Reports status "on" or "off" under the event push_switch_moni.
        boolean enabled = isNotificationEnabled();
        Map<String, String> ext = new HashMap<>();
        ext.put("status", enabled ? "on" : "off");
        TrackData data = FlutterIKTracker.genTrackData("push_switch_moni", "action", false, ext);
        if (data != null) {
            Trackers.getTracker().track(data, true);
        }
    }

    public static boolean isNotificationEnabled() {
        // A NoSuchMethodError from the compat call is treated as notifications being off, so the
        // method returns false instead of crashing.
        try {
            NotificationManagerCompat manager = NotificationManagerCompat.from(AppContext.getContext());
            return manager.areNotificationsEnabled();
        } catch (NoSuchMethodError e) {
            return false;
        }
    }

    public static void trackArrive(PushModel model, String channel, String tag) {
        // A null model sends nothing.
        if (model == null) {
            return;
        }

        long timeMillis = System.currentTimeMillis();
        String taskid = model.taskid;
        String timestamp = model.timestamp;
        String msg_type = model.type;
        String link = model.link;
        String encode_link = link.replace("/", "%2F").replace(":", "%3A");

        Map<String, String> ext = new HashMap<>();
        // The key names, including "linke", are sent as written and shared by the arrive, click
        // and show events.
        ext.put("task_id", taskid);
        ext.put("busi_type", model.busi_type);
        ext.put("type", msg_type);
        ext.put("linke", encode_link);
        // Only the arrive event carries is_notify, the current permission as "1" or "0".
        ext.put("is_notify", getNotifyFlag());

        TrackData data = FlutterIKTracker.genTrackData("push_arrive", "action", false, ext);
        if (data != null) {
            Trackers.getTracker().track(data, true);
        }
    }

    private static String getNotifyFlag() {
        return isNotificationEnabled() ? "1" : "0";
    }

    /**
     * Unlike trackArrive and trackShow, there is no null check here, so callers must pass a model.
     */
    public static void trackClick(@NonNull PushModel model) {
        String taskid = model.taskid;
        String timestamp = model.timestamp;
        String msg_type = model.type;
        String link = model.link;
        String encode_link = link.replace("/", "%2F").replace(":", "%3A");

        Map<String, String> ext = new HashMap<>();
        ext.put("task_id", taskid);
        ext.put("busi_type", model.busi_type);
        ext.put("type", msg_type);
        ext.put("linke", encode_link);
        TrackData data = FlutterIKTracker.genTrackData("push_click", "action", false, ext);
        if (data != null) {
            Trackers.getTracker().track(data, true);
        }
    }

    public static void trackShow(PushModel model) {
        if (model == null) {
            return;
        }

        String taskid = model.taskid;
        String timestamp = model.timestamp;
        String msg_type = model.type;
        String link = model.link;
        // Uses the same fields and link encoding as trackClick, sent as push_show.
        String encode_link = link.replace("/", "%2F").replace(":", "%3A");

        Map<String, String> ext = new HashMap<>();
        ext.put("task_id", taskid);
        ext.put("busi_type", model.busi_type);
        ext.put("type", msg_type);
        ext.put("linke", encode_link);

        TrackData data = FlutterIKTracker.genTrackData("push_show", "action", false, ext);
        if (data != null) {
            Trackers.getTracker().track(data, true);
        }
    }
}
