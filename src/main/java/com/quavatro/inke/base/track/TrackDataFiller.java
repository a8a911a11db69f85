/*
 * Takes path, uid, log id and checksum from suppliers given by the caller, and takes session and
 * mod from TrackEnvironment. Tracker calls fill once per event, after setting eventId, type and
 * info.
 */
package com.quavatro.inke.base.track;

import com.quavatro.cyvozo.base.utils.guava.Supplier;

import rx.functions.Func1;

/**
 * Fills the common fields of an event: session, time, mod, log id, page path and user; the
 * checksum last, as it signs the filled record.
 */
public class TrackDataFiller {
    private final Supplier<String> pathSupplier;
    private final Supplier<Integer> uidSupplier;
    private final Supplier<String> logIdSupplier;
    private final Func1<TrackData, String> chkSupplier;

    public TrackDataFiller(Supplier<String> pathSupplier, Supplier<Integer> uidSupplier,
                           Supplier<String> logIdSupplier, Func1<TrackData, String> chkSupplier) {
        this.pathSupplier = pathSupplier;
        this.uidSupplier = uidSupplier;
        this.logIdSupplier = logIdSupplier;
        this.chkSupplier = chkSupplier;
    }

    void fill(TrackData trackData) {
        trackData.session = TrackEnvironment.getSession();
        // Wall-clock milliseconds as decimal text, taken when the event is created rather than
        // when it is uploaded.
        trackData.when = String.valueOf(System.currentTimeMillis());
        trackData.mod = TrackEnvironment.isModEnabled() ? "1" : "0";
        trackData.logId = logIdSupplier.get();
        trackData.path = pathSupplier.get();
        // A null uid becomes the text "null".
        trackData.userId = String.valueOf(uidSupplier.get());
        // The checksum function gets this same object while chk is still unset, then its result is
        // stored.
        trackData.chk = chkSupplier.call(trackData);
    }
}
