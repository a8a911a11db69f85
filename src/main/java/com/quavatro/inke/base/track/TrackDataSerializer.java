/*
 * One shared Gson with default settings, so null fields of an event are left out of its object.
 */
package com.quavatro.inke.base.track;

import com.google.gson.Gson;

import java.util.List;

/**
 * A batch as a JSON array of events, each with its fields and its info map.
 */
public final class TrackDataSerializer {
    private static final Gson GSON = new Gson();

    private TrackDataSerializer() {
    }

    public static String serialize(List<TrackData> trackData) {
        return GSON.toJson(trackData);
    }
}
