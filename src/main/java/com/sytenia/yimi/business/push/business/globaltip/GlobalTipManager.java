/*
 * Shows an in-app top banner for push messages over whichever activity is in front. register hooks
 * activity lifecycle callbacks to track the resumed activity through a weak reference and to
 * dismiss the banner on pause or destroy. It also subscribes the singleton to the default
 * EventBus. The PushEvent from PushDispatcher then arrives in onEventMainThread on the UI thread,
 * which maps the push into InKeMsgPushDialog content and shows it only when pop_limit equals
 * "none", ignoring case. register must run first; without it no event is received and no activity
 * is known.
 */
package com.sytenia.yimi.business.push.business.globaltip;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sytenia.yimi.business.push.base.passthrough.PushModel;
import com.quavatro.cyvozo.base.utils.android.ActivityLifecycleAdapter;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息弹框提示
 */

public class GlobalTipManager {
    private static final GlobalTipManager instance = new GlobalTipManager();
    private List<String> activityClassNames = new ArrayList<>();
    /**
     * Weak, so a finished activity can still be collected; it keeps the last resumed activity even
     * after that activity pauses.
     */
    private WeakReference<Activity> currentActivity;
    /**
     * At most one dialog is kept. It is tied to the activity it was created with and cleared on
     * every pause or destroy, so the next show builds a fresh one for the current activity.
     */
    private InKeMsgPushDialog dialog;

    private GlobalTipManager() {
    }

    public static GlobalTipManager getInstance() {
        return instance;
    }


    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(
                new ActivityLifecycleAdapter() {
                    @Override
                    public void onActivityResumed(Activity activity) {
                        // 当前Activity
                        currentActivity = new WeakReference<>(activity);
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        super.onActivityPaused(activity);
                        dismissDialog();
                    }

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        super.onActivityCreated(activity, savedInstanceState);
                        // Class names are stored, not instances, so two live instances of one
                        // activity class add two equal entries and each destroy removes one.
                        activityClassNames.add(activity.getClass().getName());
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        super.onActivityDestroyed(activity);
                        dismissDialog();
                        activityClassNames.remove(activity.getClass().getName());
                    }
                }
        );

        // EventBus rejects registering the same subscriber twice, so a repeated register call
        // skips this step.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a dialog tied to a paused activity is
        // never reused.
        dialog = null;
    }


    /**
     * EventBus calls this method by its name on the main thread for each posted PushEvent.
     */
    public void onEventMainThread(PushEvent event) {
        InKeMsgPushDialog.PushContent content = new InKeMsgPushDialog.PushContent();
        PushModel messageData = event.pushModel;

        // This writes to the PushModel itself, not a copy, so any other holder of the same object
        // sees the replaced link.
        if (!TextUtils.isEmpty(messageData.extra_link)) {
            messageData.link = messageData.extra_link;
        }

        if (messageData.alert != null) {
            content.imageUrl = messageData.alert.image;
            content.title = messageData.alert.title;
            content.body = messageData.alert.body;
        }

        if (!TextUtils.isEmpty(messageData.extra_style)) {
            content.style = messageData.extra_style;
        }

        content.extraText = messageData.extra_text;
        content.color = messageData.extra_color;


        // No banner unless there is a live resumed activity to attach the dialog to and a
        // non-empty pop_limit.
        if (currentActivity == null) return;
        Activity activity = currentActivity.get();
        if (activity == null) return;
        String pop_limit = messageData.pop_limit;
        if (TextUtils.isEmpty(pop_limit)) return;

        //弹框出来的判断
        boolean shouldDismiss = shouldShow();
        if (!shouldDismiss) {
            return;
        }
        // Only "none" shows the banner. For example, "NONE" shows it, while another non-empty
        // value such as "always" does nothing.
        if ("none".equalsIgnoreCase(pop_limit)) {
            showDialog(content, messageData, activity);
        }
    }

    private void showDialog(InKeMsgPushDialog.PushContent content, PushModel model, Context context) {
        if (dialog == null) {
            dialog = new InKeMsgPushDialog(context);
        }
        // A reused dialog is only rebound with new image and texts before being shown again.
        dialog.bind(content);
        dialog.show();
    }

    private boolean shouldShow() {
        return true;
    }


    public static class PushEvent {
        public PushModel pushModel;
    }
}
