/*
 * Posts a built notification through the app's NotificationManager, then records its display with
 * PushTracker.
 */
package com.sytenia.yimi.business.push.business.notification;

import android.app.Notification;

import com.sytenia.yimi.business.push.PushTracker;
import com.sytenia.yimi.business.push.base.passthrough.PushModel;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * 发送通知功能
 */

public class NotificationPoster {
    static void postNotification(int notifyId, Notification notification, PushModel pushModel) {
        try {
            // trackShow runs only if notify did not throw. Either failure is printed and
            // swallowed, so callers never see it.
            AppContext.getNotificationManager().notify(notifyId, notification);
            PushTracker.trackShow(pushModel);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
