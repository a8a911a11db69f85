/*
 * Defines the notification push channel enum, each value holding a fixed int trackCode from 4 down
 * to 1.
 */
package com.sytenia.yimi.business.push.base.notify;

public class NotifyPushCenter {

	public enum NotifyPushChannel {
		OPush(4), JPush(3), HwPush(2), MiPush(1);
        public final int trackCode;
        NotifyPushChannel(int trackCode) {
            this.trackCode = trackCode;
        }
    }

}
