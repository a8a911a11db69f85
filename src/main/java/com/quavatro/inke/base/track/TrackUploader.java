/*
 * Network side of Tracker.flush; the fail callback makes Tracker put the batch back in the queue.
 */
package com.quavatro.inke.base.track;

import java.util.List;

/**
 * Sends a batch of events; calls exactly one of the two callbacks when done.
 */
public interface TrackUploader {
    void uploadTrackData(List<TrackData> trackData, Runnable onTrackDataUploadSuccess, Runnable onTrackDataUploadFail);
}
