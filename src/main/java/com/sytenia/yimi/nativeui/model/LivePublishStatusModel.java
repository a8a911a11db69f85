/*
 * Parses one SDK log line into the four publish numbers, with a cheap prefix check before any JSON
 * parsing.
 */
package com.sytenia.yimi.nativeui.model;

import org.json.JSONException;
import org.json.JSONObject;

/** The publisher's status as the SDK logs it: {"type":"publish","width","height","bitrate","encoder"}. */
public class LivePublishStatusModel {
    public int width;
    public int height;
    public int bitrate;
    public int encoder;

    /** Null for a log line that is no status. */
    public static LivePublishStatusModel from(String log) throws JSONException {
        // A line with leading whitespace fails this check and is treated as no status.
        if (!log.startsWith("{")) {
            return null;
        }
        JSONObject json = new JSONObject(log);
        // optString gives "" when type is missing, so such objects are not treated as statuses.
        if (!"publish".equals(json.optString("type"))) {
            return null;
        }
        LivePublishStatusModel model = new LivePublishStatusModel();
        // getInt throws JSONException when a field is missing or not a number, so a publish line
        // without all four fails rather than giving zeros.
        model.width = json.getInt("width");
        model.height = json.getInt("height");
        model.bitrate = json.getInt("bitrate");
        model.encoder = json.getInt("encoder");
        return model;
    }
}
