/*
 * Builds and posts system notifications for push messages and sets up their Android 8 channels.
 * createChannels registers one group and four channels. showNotification is reached through
 * pushIfNotSelf, showLiveNotification and showWebNotification. It wraps the PushModel in an intent
 * to PushTransActivity, picks the channel by push type and hands the notification to
 * NotificationPoster. The current time, truncated to int, serves as both notification id and
 * PendingIntent request code, so pushes in different milliseconds stay separate. The channel ids
 * used by the builder must match those registered here.
 */
package com.sytenia.yimi.business.push.business.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.sytenia.yimi.business.push.base.passthrough.PushModel;
import com.sytenia.yimi.business.push.base.passthrough.PushTransActivity;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.mechanism.user.UserManager;

public class NotificationHelper {
    private static final NotificationHelper instance = new NotificationHelper();

    private NotificationHelper() {
    }

    public static NotificationHelper getInstance() {
        return instance;
    }

    /**
     * 通知渠道
     */
    public void createChannels() {
        // Channels exist only from API 26; earlier versions skip the whole setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager;
            manager = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null) return;
            // 我们可以在此设置App需要的所有渠道组
            NotificationChannelGroup commonGroup = new NotificationChannelGroup("group_common", "通用");
            manager.createNotificationChannelGroup(commonGroup);

            // 我们可以在此设置App需要的所有渠道
            // 直播
            NotificationChannel generalChannel = new NotificationChannel("channel_rom", "直播消息", NotificationManager.IMPORTANCE_DEFAULT);
            generalChannel.setDescription("开播提醒");
            generalChannel.setGroup(commonGroup.getId());
            manager.createNotificationChannel(generalChannel);

            // 私信
            NotificationChannel chatChannel = new NotificationChannel("channel_chat_msg", "私信消息", NotificationManager.IMPORTANCE_DEFAULT);
            chatChannel.setDescription("私信消息");
            chatChannel.setGroup(commonGroup.getId());
            manager.createNotificationChannel(chatChannel);

            // 动态
            NotificationChannel feedsChannel = new NotificationChannel("channel_feeds", "动态消息", NotificationManager.IMPORTANCE_DEFAULT);
            feedsChannel.setDescription("动态提醒");
            feedsChannel.setGroup(commonGroup.getId());
            manager.createNotificationChannel(feedsChannel);

            // 营销
            NotificationChannel adsChannel = new NotificationChannel("channel_ads", "营销信息", NotificationManager.IMPORTANCE_DEFAULT);
            adsChannel.setDescription("营销信息");
            adsChannel.setGroup(commonGroup.getId());
            manager.createNotificationChannel(adsChannel);
        }
    }


    /**
     * Keeps only the low 32 bits of the millisecond clock, so the value can be negative; notify
     * and PendingIntent accept any int.
     */
    private int currentTimeId() {
        return (int) System.currentTimeMillis();
    }

    /**
     * 推送消息---来源私信，自己发出的私信不提示
     *
     * @param context
     * @param msg
     */
    public void pushIfNotSelf(Context context, PushModel msg) {
        Integer currentUId = UserManager.getInstance().getUid();
        // Drops a private message whose sender id equals the signed-in uid as a string, for
        // example uid 1001 with sendid "1001". Other types always go on to showNotification.
        if ("msg".equals(msg.type) && currentUId.toString().equals(msg.sendid)) {
            return;
        }
        showNotification(context, msg);
    }

    private void showNotification(Context context, PushModel pushModel) {
        Intent intent = createPushIntent(context, pushModel);
        if (intent == null) return;

        // One id serves as both the PendingIntent request code and the notification id. Because
        // FLAG_UPDATE_CURRENT rewrites extras on a reused code, distinct codes keep each push's
        // own PushModel.
        int notifyId = currentTimeId();
        try {
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    notifyId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

            Notification.Builder builder = new Notification.Builder(context)
                    .setSmallIcon(NotificationIcons.BrandIcon.defaultIcon())
                    .setTicker(pushModel.abs)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(TextUtils.isEmpty(pushModel.title) ? "一米直播" : pushModel.title)
                    .setContentText(pushModel.abs)
                    .setContentIntent(pendingIntent);

            // setGroup exists only from API 20, KITKAT_WATCH.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                builder.setGroup("group_common");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Live-start pushes post to the live channel; web and private-message pushes to the
                // chat channel.
                builder.setChannelId("open_live".equals(pushModel.type) ? "channel_rom" : "channel_chat_msg");
            }
            NotificationPoster.postNotification(notifyId, builder.build(), pushModel);

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * 推送消息---来源开播
     * @param context
     * @param pushModel
     */
    public void showLiveNotification(Context context, PushModel pushModel) {
        showNotification(context, pushModel);
    }

    public void showWebNotification(Context context, PushModel pushModel) {
        showNotification(context, pushModel);
    }

    /**
     * The whole PushModel travels in the "PUSH_MODEL" extra for PushTransActivity to read back.
     */
    private static Intent createPushIntent(Context context, PushModel pushModel) {
        Intent intent = new Intent(context, PushTransActivity.class);
        intent.putExtra("PUSH_MODEL", pushModel);
        return intent;
    }


}
