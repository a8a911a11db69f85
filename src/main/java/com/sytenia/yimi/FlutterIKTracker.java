/*
 * Turns a map of event fields from the Flutter side into a TrackData record and hands it to the
 * shared tracker. sendTrack takes the control keys eid, etype, isRealTime and withPath out of the
 * map. genTrackData then fills the record from the remaining map plus session, time, user and
 * supplier values.
 */
package com.sytenia.yimi;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.mechanism.helper.AssertHelper;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackData;
import com.quavatro.inke.base.track.TrackDataFactory;
import com.quavatro.inke.base.track.TrackEnvironment;

import java.util.Map;

@Keep
public class FlutterIKTracker implements ProguardKeep {
    private static final String EID = "eid";
    private static final String ETYPE = "etype";
    private static final String IS_REAL_TIME = "isRealTime";
    private static final String WITH_PATH = "withPath";

	public void sendTrack(Map<String, ?> map) {
		AssertHelper.check(map != null);
		// The map is changed in place, so the caller must pass a mutable map. The control keys are
		// removed before the rest becomes the event info.
		if (map != null) {
			AssertHelper.check(map.containsKey("eid"));
			String eid = (String)map.get("eid");
			boolean isRealTime = isEnable(map, IS_REAL_TIME);
			boolean withPath = isEnable(map, WITH_PATH);
			// Without an etype key, the type falls back to the name of LogType.Action.
			String type = map.containsKey("etype") ? (String)map.get("etype") : LogType.getName(LogType.Action);
			AssertHelper.checkState(LogType.type2NameMap.containsValue(type));
			map.remove("eid");
			map.remove(IS_REAL_TIME);
			map.remove(WITH_PATH);
			map.remove(ETYPE);
			TrackData trackData = null;
			// A null eid, or a failure inside genTrackData, means nothing is sent.
			if (eid != null) {
				trackData = genTrackData(eid, type, withPath, map);
			}

			if (trackData != null) {
				Trackers.getTracker().track(trackData, isRealTime);
			}
		}
	}

	/**
	 * A flag counts as enabled only when its key is present with the value true, so {"isRealTime":
	 * false} gives false.
	 */
	private static boolean isEnable(Map map, String name) {
		return map.containsKey(name) && Boolean.TRUE.equals(map.get(name));
	}

	public static void trackSwitch() {
	}

	public static TrackData genTrackData(@NonNull String eid, String type, boolean withPath, Map<String, ?> params) {
		try {
			TrackData trackData = TrackDataFactory.create();
			trackData.info = params;
			trackData.session = TrackEnvironment.getSession();
			trackData.when = String.valueOf(System.currentTimeMillis());
			trackData.mod = TrackEnvironment.isModEnabled() ? "1" : "0";
			trackData.eventId = eid;
			trackData.type = type;
			trackData.logId = Trackers.logIdSupplier.get();
			trackData.path = withPath ? Trackers.pathSupplier.get() : "";
			trackData.userId = String.valueOf(Trackers.uidSupplier.get());
			// chk is computed last because its supplier receives the finished record, so it can
			// depend on every field set above.
			trackData.chk = Trackers.chkSupplier.call(trackData);
			return trackData;
		} catch (Exception e) {
			return null;
		}
	}
}
