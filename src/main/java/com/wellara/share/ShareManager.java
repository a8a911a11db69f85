/*
 * Process-wide holder for the share module's Logger. init builds a fresh manager and publishes it
 * through a volatile field, replacing any earlier one. getInstance and getLogger throw
 * IllegalStateException until init has run.
 */
package com.wellara.share;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;

import com.wellara.share.util.Logger;

public class ShareManager {
    @SuppressLint("StaticFieldLeak")
    private static volatile ShareManager instance;

    @NonNull
    public Logger logger;

    /**
     * Sets the share module up; a null logger falls back to Logger.DEFAULT.
     */
    public static void init(Logger logger) {
        ShareManager manager = new ShareManager();
        manager.logger = logger != null ? logger : Logger.DEFAULT;
        instance = manager;
    }

    public static ShareManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("has config yet!");
        }

        return instance;
    }

    public static Logger getLogger() {
        return getInstance().logger;
    }

}
