/*
 * Lets Dart switch a shake-triggered log upload on and off through the shared IKLogUploadManager.
 * registerShake gathers the log directories, hands them to the manager with the activity and the
 * current user id, and replies with an empty string. unregisterShake only tells the manager to
 * stop.
 */
package com.sytenia.yimi.plugins;

import com.quavatro.cyvozo.common.storage.StoragePaths;
import com.quavatro.cyvozo.log.upload.manager.IKLogUploadManager;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.ArrayList;

public class LogUploadPlugin extends BaseFlutterPlugin {
    public LogUploadPlugin(ShimPluginRegistry shimPluginRegistry, String pluginName) {
        super(shimPluginRegistry, pluginName);
        addMethodHandler("registerShake", (call, result) -> LogUploadPlugin.this.registerShake(call, result));
        addMethodHandler("unregisterShake", (call, result) -> LogUploadPlugin.this.unregisterShake(call, result));
    }

    private void registerShake(MethodCall call, MethodChannel.Result result) {
        uploadLogs();
        result.success("");
    }

    /**
     * The app logger directory is always included, and the SDK directory is added only when it
     * exists as a directory, so the list holds one or two paths.
     */
    private void uploadLogs() {
        String dir = AppLogger.getInstance().logDir;
        ArrayList<String> logPaths = new ArrayList<>();
        logPaths.add(dir);
        File sdkDirFile = new File(StoragePaths.getSdkDir());
        if (sdkDirFile.exists() && sdkDirFile.isDirectory()) {
            logPaths.add(sdkDirFile.getAbsolutePath());
        }

        // registrar.activity() needs attach to have run; the uid is passed as its decimal string,
        // e.g. 1234 becomes "1234".
        IKLogUploadManager.getInstance().registerShake(registrar.activity(), "Yimi", String.valueOf(UserManager.getInstance().getUid()), logPaths);
    }

    private void unregisterShake(MethodCall call, MethodChannel.Result result) {
        IKLogUploadManager.getInstance().unregisterShake();
        result.success("");
    }
}
