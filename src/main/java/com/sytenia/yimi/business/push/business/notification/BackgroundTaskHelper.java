/*
 * Holds a task executor and a Handler that reacts to two message codes. Code 5 asks
 * ServiceInfoManager to refresh, code 8 reads the current uid from UserManager, and any other code
 * is ignored.
 */
package com.sytenia.yimi.business.push.business.notification;

import android.os.Handler;
import android.os.Message;

import com.quavatro.cyvozo.base.utils.concurrent.executor.TaskExecutor;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

public class BackgroundTaskHelper {
    private static final String TAG = "c";
    private TaskExecutor taskExecutor = new TaskExecutor();
    private TaskMessageHandler messageHandler = new TaskMessageHandler();


    /**
     * The no-argument Handler constructor binds it to the looper of the thread that creates the
     * helper, so that thread must have a looper.
     */
    private class TaskMessageHandler extends Handler {
        private TaskMessageHandler() {

        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    ServiceInfoManager.getInstance().refresh();
                    break;

                case 8:
                    UserManager.getInstance().getUid();
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    }
}
