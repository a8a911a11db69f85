/*
 * Builds an "app_launch" action event with the launch type and a 0/1 cold flag as string extras,
 * and passes it to the app's tracker.
 */
package com.sytenia.yimi;

import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.inke.base.track.TrackData;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks a launch of the Flutter screen: type 0 when FlutterActivity is created, 1 when it is
 * restarted; cold is true for the first start of the process.
 */
public class LaunchTracker {
    public static void track(int type, boolean cold) {
        Map<String, String> ext = new HashMap<>();
        ext.put("type", String.valueOf(type));
        ext.put("cold", cold ? "1" : "0");
        TrackData data = FlutterIKTracker.genTrackData("app_launch", "action", false, ext);
        // genTrackData can return null; the event is then dropped without notice.
        if (data != null) {
            Trackers.getTracker().track(data, false);
        }
    }
}
