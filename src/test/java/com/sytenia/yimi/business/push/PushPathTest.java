/*
 * Follows a push message from broadcast to tap. The message becomes one notification and a banner
 * dialog. Tapping the notification goes through PushTransActivity to FlutterActivity with the
 * message attached. Pushing the same task id again adds no notification. A plain Application is
 * configured, so the test runs the push setup steps itself.
 */
package com.sytenia.yimi.business.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.sytenia.yimi.FlutterActivity;
import com.sytenia.yimi.R;
import com.sytenia.yimi.business.push.base.passthrough.PushTransActivity;
import com.sytenia.yimi.business.push.business.globaltip.GlobalTipManager;
import com.sytenia.yimi.business.push.platform.PushMessageReceiver;
import com.sytenia.yimi.business.push.platform.PushPlatform;
import com.sytenia.yimi.business.push.platform.channel.PushChannelConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushPathTest {
    /**
     * push fills in the task id through %s, so one template gives messages that differ only in
     * taskid.
     */
    private static final String MESSAGE = "{\"type\":\"web\",\"taskid\":\"t-%s\",\"abs\":\"New event\",\"title\":\"Yimi\","
            + "\"link\":\"https://h5.example/e\",\"pop_limit\":\"none\",\"alert\":{\"title\":\"Tip\",\"body\":\"Tap to see\"}}";

    private void push(Application app, String taskId) {
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, String.format(MESSAGE, taskId)));
        // Nothing signals that handling has ended, so the main looper runs every 20 ms for 1.5
        // seconds of wall time.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void messageBecomesBannerAndNotificationWhoseTapOpensFlutterOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setApplication(app);
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getPath(); // set on a device
        // Initialized by hand because the plain Application does not start Fresco.
        Fresco.initialize(app);
        // What PushComponent's initPush does.
        PushChannelConfig.init();
        PushPlatform.init(app);
        GlobalTipManager.getInstance().register(app);
        // setup() resumes this activity, so a screen is in front when the message arrives.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

        push(app, "1");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Dialog banner = ShadowDialog.getLatestDialog();
        assertTrue(banner.isShowing());
        assertEquals("Tip", ((TextView) banner.findViewById(R.id.title)).getText().toString());

        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The saved intent is what the notification's PendingIntent would deliver when tapped.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PushTransActivity.class.getName(), tap.getComponent().getClassName());
        // Only create() is needed, since PushTransActivity starts FlutterActivity and finishes
        // from there.
        PushTransActivity trans = Robolectric.buildActivity(PushTransActivity.class, tap).create().get();
        Intent flutter = shadowOf(trans).getNextStartedActivity();
        assertEquals(FlutterActivity.class.getName(), flutter.getComponent().getClassName());
        // EXTRA_PUSH carries the message JSON, so its taskid is the one pushed.
        assertEquals("t-1", new JSONObject(flutter.getStringExtra("EXTRA_PUSH")).getString("taskid"));
        assertTrue(trans.isFinishing());

        // A second push with task id 1 must leave the notification count at one.
        push(app, "1");
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        screen.finish();
    }
}
