/*
 * Creates the empty TrackData that Tracker then fills.
 */
package com.quavatro.inke.base.track;

public final class TrackDataFactory {
    private TrackDataFactory() {
    }

    public static TrackData create() {
        return new TrackData();
    }
}
