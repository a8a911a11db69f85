/*
 * Reads a message's liveid field, defaulting to 0. A message matches when that id equals the
 * target or is 0, and a null message never matches.
 */
package com.sytenia.yimi.business.room;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * LiveId 工具类
 */
public class LiveIdUtils {

    public static boolean isLiveIdMatch(JSONObject json, @NonNull String targetLiveId) {
        if (json == null) {
            return false;
        }
        final String liveId = getLiveId(json);
        return TextUtils.equals(liveId, targetLiveId) || TextUtils.equals(liveId, "0");
    }

    public static String getLiveId(@NonNull JSONObject json) {
        return json.optString("liveid", "0");
    }

}
