/*
 * Serializable record of one live-start notification: its push time, notification id and creator
 * id. Ordering goes by push time, while equality and hashing go by creatorId alone, so a hash set
 * keeps one entry per creator.
 */
package com.sytenia.yimi.business.push.business.notification;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class LivePushModel implements Serializable, Comparable{
    public static final int LIVE_GAPTIME = 1200;//直播开播的间隔
    public static final int ID_LENGTH = 10;//id长度
    public static final int LIVE_START_ID = 524287;

    public long pushTime;
    public int pushNotifyId;
    public int creatorId;

    public LivePushModel(long pushTime, int pushNotifyId, int creatorId) {
        this.pushTime = pushTime;
        this.pushNotifyId = pushNotifyId;
        this.creatorId = creatorId;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        if (null != o) {
            if (o instanceof LivePushModel) {
                LivePushModel owner = (LivePushModel) o;
                // The long difference is cast to int for its sign. For example, 5000 minus 2000
                // gives 3000, so the push at 2000 sorts first.
                return (int) (pushTime - owner.pushTime);
            }
        }
        // Null, or an object that is not a LivePushModel, compares as equal.
        return 0;

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LivePushModel)) return false;
        LivePushModel that = (LivePushModel) o;
        return creatorId == that.creatorId;
    }

    @Override
    public int hashCode() {
        return creatorId;
    }
}
