/*
 * Heartbeat event payload that HeartbeatTracker fills with action 1 or 2; the annotation files it
 * as a non-realtime basic log under basic_heartbeat.
 */
package com.sytenia.yimi.track;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackConfig;

@TrackConfig(type = LogType.Basic, enabled = true, key = "basic_heartbeat", realtime = false)
public class TrackBasicHeartbeat implements ProguardKeep {
    // action为数字，表示用户网络状态
    public String action = "";

}
