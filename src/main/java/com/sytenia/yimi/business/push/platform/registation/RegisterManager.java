/*
 * Both calls only write a log line naming the channel from PushChannelConfig, plus the uid on
 * unregister, so PushChannelConfig.init should run first for the right channel to appear.
 */
package com.sytenia.yimi.business.push.platform.registation;

import com.quavatro.cyvozo.logger.AppLogger;
import com.sytenia.yimi.business.push.platform.channel.PushChannelConfig;

/**
 * Registration of this device on its push channel: on at start and on login, off for a user who
 * logs out.
 */
public final class RegisterManager {
    private RegisterManager() {
    }

    public static void register() {
        AppLogger.log("[push] registered on %s", PushChannelConfig.getChannel());
    }

    public static void unregister(int uid) {
        AppLogger.log("[push] unregistered uid %s from %s", uid, PushChannelConfig.getChannel());
    }
}
