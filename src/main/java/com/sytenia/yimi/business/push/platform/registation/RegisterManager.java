package com.sytenia.yimi.business.push.platform.registation;

import com.quavatro.cyvozo.logger.AppLogger;
import com.sytenia.yimi.business.push.platform.channel.PushChannelConfig;

/**
 * Registration of this device on its push channel: on at start and on login, off for a user who
 * logs out.
 */
public final class RegisterManager {
    private static volatile boolean registered;

    private RegisterManager() {
    }

    public static void register() {
        registered = true;
        AppLogger.log("[push] registered on %s", PushChannelConfig.getChannel());
    }

    public static void unregister(int uid) {
        registered = false;
        AppLogger.log("[push] unregistered uid %s from %s", uid, PushChannelConfig.getChannel());
    }

    public static boolean isRegistered() {
        return registered;
    }
}
