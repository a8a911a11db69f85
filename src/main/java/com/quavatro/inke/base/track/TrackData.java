/*
 * Record serialized by Gson: info holds the event object's public fields, and the other fields
 * come from Tracker and TrackDataFiller.
 */
package com.quavatro.inke.base.track;

import java.util.Map;

/**
 * One track event as it is uploaded.
 */
public class TrackData {
    public String session;
    public String when;
    public String mod;
    public String eventId;
    public String type;
    public String logId;
    public String path;
    public String userId;
    public String chk;
    public Map<String, ?> info;
}
