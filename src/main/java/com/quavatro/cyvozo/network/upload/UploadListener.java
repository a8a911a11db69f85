/*
 * Upload callbacks: progress while bytes are written, then success or failure.
 */
package com.quavatro.cyvozo.network.upload;

import com.quavatro.cyvozo.network.http.response.UploadResult;

public interface UploadListener {
    void onSuccess(UploadResult result);

    void onFailure(UploadProgress progress, String message, Exception exception);

    void onProgress(UploadProgress progress);
}
