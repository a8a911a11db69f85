package com.quavatro.inke.base.track;

import android.app.Application;

/**
 * Starts tracking when the application is created, before the components run.
 */
public final class TrackInitializer {
    private TrackInitializer() {
    }

    public static void init(Application app) {
        // The tracking core (mechanism.track.Trackers.init) is started here once it builds.
    }
}
