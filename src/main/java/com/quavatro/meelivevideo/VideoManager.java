package com.quavatro.meelivevideo;

/**
 * The SDK's manager. The player side reads only the log directory; the publishing side adds its members
 * here.
 */
public class VideoManager {
    /** Directory for the SDK's logs; null until the publishing side sets it. */
    public static String mLogPath;
}
