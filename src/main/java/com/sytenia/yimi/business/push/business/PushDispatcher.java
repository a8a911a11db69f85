/*
 * Routes each incoming push message. It first posts the message on the default EventBus as a
 * GlobalTipManager.PushEvent so the in-app banner can react. Then, by message type, it schedules a
 * delayed screen wake-up and posts a system notification through NotificationHelper. Three types
 * are handled, "msg", "open_live" and "web". The wake-up runs on the main looper after one second,
 * and each new schedule replaces a pending one, so a burst of pushes lights the screen once.
 */
package com.sytenia.yimi.business.push.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import com.sytenia.yimi.business.push.base.passthrough.PushModel;
import com.sytenia.yimi.business.push.business.globaltip.GlobalTipManager;
import com.sytenia.yimi.business.push.business.notification.BackgroundTaskHelper;
import com.sytenia.yimi.business.push.business.notification.NotificationHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.common.widget.ScreenHelper;
import com.quavatro.cyvozo.logger.AppLogger;

import de.greenrobot.event.EventBus;

public class PushDispatcher {
    private static final PushDispatcher instance;

    private PushDispatcher() {
    }

    public static PushDispatcher getInstance() {
        return instance;
    }

    static {
        instance = new PushDispatcher();
    }

    /**
     * Bound to the main looper, so the wake task runs on the UI thread whichever thread calls
     * dispatch.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private BackgroundTaskHelper globalTipManager = new BackgroundTaskHelper();


    /**
     * One reusable Runnable, because removeCallbacks in scheduleWakeUp matches by identity and
     * would miss a fresh instance.
     */
    private Runnable wakeScreenTask = new Runnable() {
        @Override
        public void run() {
            tryWakeScreen(AppContext.getAppContext());
        }
    };

    public void dispatch(PushModel pushMessage) {
        if (pushMessage == null) {
            return;
        }
        // The in-app banner decides on its own (pop_limit) whether to show.
        GlobalTipManager.PushEvent event = new GlobalTipManager.PushEvent();
        event.pushModel = pushMessage;
        EventBus.getDefault().post(event);

        // The type string picks the branch; an unknown or null type gets only the EventBus event
        // above, with no wake-up and no notification.
        if ("msg".equals(pushMessage.type)) { //点对点消息的处理
            AppLogger.log("收到私信的推送消息==%s", "push");
            scheduleWakeUp();
            // The wake-up above is scheduled regardless, but a notification is posted only when
            // the summary text abs is non-empty.
            if (!TextUtils.isEmpty(pushMessage.abs)) {
                NotificationHelper.getInstance().pushIfNotSelf(AppContext.getAppContext(), pushMessage);
            }
        } else if ("open_live".equals(pushMessage.type)) {//主播开播
            AppLogger.log("收到开播的推送消息==%s", "push");
            scheduleWakeUp();
            if (!TextUtils.isEmpty(pushMessage.abs)) {
                NotificationHelper.getInstance().showLiveNotification(AppContext.getAppContext(), pushMessage);
            }
        } else if ("web".equals(pushMessage.type)) {//web活动类
            AppLogger.log("收到web活动推送消息==%s", "push");
            scheduleWakeUp();
            if (!TextUtils.isEmpty(pushMessage.abs)) {
                NotificationHelper.getInstance().showWebNotification(AppContext.getAppContext(), pushMessage);
            }
        }
    }

    // 延迟一秒尝试点亮屏幕，重复调用只保留最后一次
    public void scheduleWakeUp() {
        mainHandler.removeCallbacks(wakeScreenTask);
        mainHandler.postDelayed(wakeScreenTask, 1000);
    }


    /**
     * Returns whether ScreenHelper judged a wake-up needed; an exception from the check or the
     * wake is printed and reported as false.
     */
    public static boolean tryWakeScreen(Context context) {
        try {
            boolean shouldWake = ScreenHelper.shouldWakeScreen(context);
            if (shouldWake) {
                unlockAndLightScreen(context);
            }
            return shouldWake;

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return false;
    }

    @SuppressLint({"InvalidWakeLockTag", "Deprecation"})
    private static void unlockAndLightScreen(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = powerManager.newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.SCREEN_DIM_WAKE_LOCK,
                "bright"
        );
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; releasing it right
        // away leaves the screen to its normal timeout.
        wl.acquire();
        wl.release();
    }
}
