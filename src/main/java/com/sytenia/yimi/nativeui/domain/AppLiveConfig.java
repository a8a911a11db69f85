/*
 * Builds the publisher's effect settings on each call and gives the licence path under the
 * resource directory; the one shared instance holds no state.
 */
package com.sytenia.yimi.nativeui.domain;

import com.quavatro.cyvozo.common.storage.StoragePaths;
import com.quavatro.meelivevideo.VideoManager;

import sensetime.util.FileUtils;

import com.quavatro.cyvozo.base.utils.AppContext;

/** The live publisher's settings: what SenseTime starts with and where its licence file lies. */
public final class AppLiveConfig {
    private static final AppLiveConfig INSTANCE = new AppLiveConfig();

    public static AppLiveConfig getInstance() {
        return INSTANCE;
    }

    /** Face detection (flag 1) with the tracking model from the app's files. */
    public VideoManager.SenseTimeConfig getSenseTimeConfig() {
        // A new config is built on every call, so changing the returned object does not affect
        // later calls.
        VideoManager.SenseTimeConfig config = new VideoManager.SenseTimeConfig();
        config.features = 1;
        config.trackModelPath = FileUtils.getTrackModelPath(AppContext.getContext());
        return config;
    }

    public String getLicensePath() {
        // This is the same resource directory that AssetCopier copies asset folders into.
        return StoragePaths.getResourceDir() + "sensetime/SenseME.lic";
    }
}
