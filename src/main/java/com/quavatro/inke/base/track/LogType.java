/*
 * Integer log types and their wire names; getName turns a type into the text stored in
 * TrackData.type.
 */
package com.quavatro.inke.base.track;

import java.util.HashMap;
import java.util.Map;

/**
 * Log types of a track event, sent under their names.
 */
public final class LogType {
    public static final int Basic = 1;
    public static final int Action = 2;

    public static final Map<Integer, String> type2NameMap = new HashMap<>();

    static {
        type2NameMap.put(Basic, "basic");
        type2NameMap.put(Action, "action");
    }

    private LogType() {
    }

    public static String getName(int type) {
        // An unknown type returns null, which the default Gson in TrackDataSerializer leaves out
        // of the JSON.
        return type2NameMap.get(type);
    }
}
