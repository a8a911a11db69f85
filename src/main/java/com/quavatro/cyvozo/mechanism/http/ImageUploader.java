/*
 * Uploads a local file to the configured image-upload URL through the shared FileUploader, after
 * logging the URL and the file path.
 */
package com.quavatro.cyvozo.mechanism.http;

import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.network.ConfigUrl;

@Deprecated
public class ImageUploader {

    public static void uploadFile(String cacheFilePath, FileUploader.UploadCallback callback, FileUploader.ProgressListener progressListener) {
        String uploadUrl = ConfigUrl.IMAGE_UPLOAD.getUrl();
        AppLogger.logFormat("uploadFile:uploadUrl: %s, cacheFilePath: %s", uploadUrl, cacheFilePath);
        // The listener is set on the shared FileUploader instance, so it replaces any listener set
        // before.
        FileUploader.getInstance().setProgressListener(progressListener);
        FileUploader.getInstance().upload(callback, uploadUrl, cacheFilePath);
    }
}
