/*
 * Tracking event "basic_smid_query", sent immediately and not aggregated. querySmid fills in the
 * returned smid and the start and end times as epoch-millisecond strings.
 */
package com.quavatro.cyvozo.mechanism.shuzilm;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

@TrackEvent(logType = LogType.Basic, immediate = true, eventKey = "basic_smid_query", aggregate = false)
public class TrackBasicSmidQuery implements ProguardKeep {
    public String smid = "";
    public String start_timestamp = "";
    public String end_timestamp = "";

}
