package com.wellara.share.util;

import com.wellara.share.ShareManager;

public abstract class ShareLog {

    /**
     * The logger is looked up from ShareManager.getConfig() on every call instead of being cached.
     */
    public static void info(String tag, String msg) {
        ShareManager.getConfig().info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        ShareManager.getConfig().warn(tag, msg);
    }

}
