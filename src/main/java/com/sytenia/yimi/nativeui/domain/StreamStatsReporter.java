/*
 * Caches the last status model and the last log line from the publisher, and the getters read them
 * back for a report. Before any status arrives, the getters return the zeros of an empty model.
 */
package com.sytenia.yimi.nativeui.domain;

import com.sytenia.yimi.nativeui.model.LivePublishStatusModel;

/** Keeps the publisher's latest status and log line for the keep-alive report. */
public class StreamStatsReporter {
    private LivePublishStatusModel status = new LivePublishStatusModel();
    private String lastSendingLog = "";

    /** Lines that are no status are ignored. */
    public void onPublishStatus(LivePublishStatusModel model) {
        if (model != null) {
            status = model;
        }
    }

    public void onSendingLog(String log) {
        // Stored as given, even null, and returned unchanged by getCustom.
        lastSendingLog = log;
    }

    public int getWidth() {
        return status.width;
    }

    public int getHeight() {
        return status.height;
    }

    public int getBitrate() {
        return status.bitrate;
    }

    public int getEncoder() {
        return status.encoder;
    }

    public String getCustom() {
        return lastSendingLog;
    }
}
