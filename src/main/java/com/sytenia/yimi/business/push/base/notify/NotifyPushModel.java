/*
 * Plain model for a notification push, with string fields defaulting to empty, a numeric
 * timestamp, and a readable toString.
 */
package com.sytenia.yimi.business.push.base.notify;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class NotifyPushModel implements ProguardKeep {
    public String taskid = "";
    public String type = "";
    public String link = "";
    public long timestamp;
    public String busi_type = "";

    /**
     * A model is valid only when both link and taskid are non-empty; type, busi_type and timestamp
     * are not checked.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(link) && !TextUtils.isEmpty(taskid);
    }

    @Override
    public String toString() {
        return "NotifyPushModel{" +
                "taskid='" + taskid + '\'' +
                ", type='" + type + '\'' +
                ", link='" + link + '\'' +
                ", timestamp=" + timestamp +
                ", busi_type='" + busi_type + '\'' +
                '}';
    }
}
