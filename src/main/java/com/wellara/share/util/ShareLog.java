package com.wellara.share.util;

import com.wellara.share.ShareManager;

public abstract class ShareLog {

    /**
     * The logger is looked up from ShareManager.getLogger() on every call instead of being cached.
     */
    public static void info(String tag, String msg) {
        ShareManager.getLogger().info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        ShareManager.getLogger().warn(tag, msg);
    }

}
