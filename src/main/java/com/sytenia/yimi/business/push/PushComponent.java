/*
 * Sets up push messaging when the app component starts. It registers the push task-id storage,
 * configures push channels and the push platform, registers for push, and hooks user login and
 * pre-logout so that registration follows the signed-in user. Notification channel creation and
 * global tip registration run on an IO executor. Every other lifecycle callback is forwarded
 * unchanged to LifecycleDispatcher with this component as the source.
 */
package com.sytenia.yimi.business.push;

import android.app.Application;
import android.content.res.Configuration;
import android.support.annotation.NonNull;

import com.sytenia.yimi.business.push.base.passthrough.PushTaskIdCache;
import com.sytenia.yimi.business.push.business.globaltip.GlobalTipManager;
import com.sytenia.yimi.business.push.business.notification.NotificationHelper;
import com.sytenia.yimi.business.push.platform.PushPlatform;
import com.sytenia.yimi.business.push.platform.channel.PushChannelConfig;
import com.sytenia.yimi.business.push.platform.registation.RegisterManager;
import com.wellara.core.annotation.InkeComponent;
import com.wellara.core.lifecycle.LifecycleDispatcher;
import com.quavatro.cyvozo.ComponentInitGuard;
import com.quavatro.cyvozo.ComponentLifecycle;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.mechanism.user.UserStateAdapter;
import com.quavatro.cyvozo.storage.StorageManager;

@InkeComponent
public class PushComponent implements ComponentLifecycle {
    @Override
    public void onProcessStart(@NonNull Application application) {
        // Process start sets up push only when ComponentInitGuard allows it; onInit below runs the
        // same setup with no such check.
        if (ComponentInitGuard.shouldInit()) {
            initPush(application);
        }
    }

    @Override
    public void onInit(@NonNull Application application) {
        initPush(application);
    }

    /**
     * The steps run in a fixed order: the task-id storage dir is registered first, then channel
     * config and platform init, and only then is the device registered for push.
     */
    private void initPush(Application application) {
        StorageManager.register(PushTaskIdCache.taskIdStore);
        PushChannelConfig.init();
        PushPlatform.init(application);

        AppLogger.log("[push component] 进程启动注册推送服务");
        RegisterManager.register();

        // Each login registers for push again, and the pre-logout hook unregisters the current
        // user.
        UserManager.getInstance().addListener(new UserStateAdapter() {
            @Override
            public void onLogin() {
                super.onLogin();
                AppLogger.log("[push component] 登陆成功注册推送服务");
                RegisterManager.register();
            }

            @Override
            public void onPreLogout() {
                super.onPreLogout();
                AppLogger.log("[push component] 用户退出登陆, 取消注册推送服务");
                // A uid of 0 or below skips unregistering, so unregister is only called with a
                // positive user id.
                int uid = UserManager.getInstance().getUid();
                if (uid > 0) {
                    RegisterManager.unregister(uid);
                }
            }
        });

        // Channel creation and global tip registration run on the IO executor, so initPush returns
        // without waiting for them.
        RxExecutors.Io.execute(() -> {
            NotificationHelper.getInstance().createChannels();
            GlobalTipManager.getInstance().register(application);
        });
    }

    /**
     * Each lifecycle callback from here on passes this component, plus any argument, to the
     * matching LifecycleDispatcher method and does nothing else.
     */
    @Override
    public void onCreate() {
        LifecycleDispatcher.dispatchCreate(this);
    }

    @Override
    public void onStart() {
        LifecycleDispatcher.dispatchStart(this);
    }

    @Override
    public void onStop() {
        LifecycleDispatcher.dispatchStop(this);
    }

    @Override
    public void onResume() {
        LifecycleDispatcher.dispatchResume(this);
    }

    @Override
    public void onPause() {
        LifecycleDispatcher.dispatchPause(this);
    }

    @Override
    public void onDestroy() {
        LifecycleDispatcher.dispatchDestroy(this);
    }

    @Override
    public void onBackground() {
        LifecycleDispatcher.dispatchBackground(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LifecycleDispatcher.dispatchConfigChanged(this, newConfig);
    }

    @Override
    public void onLowMemory() {
        LifecycleDispatcher.dispatchLowMemory(this);
    }

    @Override
    public void onTrimMemory(int level) {
        LifecycleDispatcher.dispatchTrimMemory(this, level);
    }
}
