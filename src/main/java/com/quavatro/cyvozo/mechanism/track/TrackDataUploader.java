/*
 * Sends batches of track data to the server. The list is serialized and gzip-compressed on a
 * background thread, then wrapped as a byte-entity request and sent. The result is reported
 * through one of the two callbacks. On test-server or stress-test channels nothing is sent and
 * success is reported at once, so callers treat the batch as delivered.
 */
package com.quavatro.cyvozo.mechanism.track;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import bolts.Task;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.config.ChannelManager;
import com.quavatro.cyvozo.mechanism.helper.CrashReportAction1;
import com.quavatro.cyvozo.mechanism.helper.GzipUtils;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.network.builder.RequestBuilder;
import com.quavatro.cyvozo.network.http.param.ParamByteEntity;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.inke.base.track.TrackData;
import com.quavatro.inke.base.track.TrackDataSerializer;
import com.quavatro.inke.base.track.TrackUploader;

import java.util.List;

class TrackDataUploader implements TrackUploader {

    @Override
    public void uploadTrackData(@NonNull @Size(min = 1) List<TrackData> trackData, @NonNull Runnable onTrackDataUploadSuccess, @NonNull Runnable onTrackDataUploadFail) {
        if (ChannelManager.isTestServer() || ChannelManager.isStressTest()) {
            onTrackDataUploadSuccess.run();
            return;
        }

        // Serialization and compression stay off the caller's thread; continueWith then hands the
        // compressed bytes to upload.
        Task.callInBackground(() -> GzipUtils.compress(TrackDataSerializer.serialize(trackData).getBytes())).continueWith(task -> {
            upload(task.getResult(), onTrackDataUploadSuccess, onTrackDataUploadFail);
            return null;
        });
    }

    private void upload(byte[] reportData, @NonNull Runnable success, @NonNull Runnable fail) {
        TrackDataUploadParams params = new TrackDataUploadParams();
        params.bytes = reportData;

        // The response is parsed as a BaseModel and isSuccess picks the callback. An error on the
        // stream goes to CrashReportAction1 instead, so in that case neither callback runs.
        HttpRequests.sendRequest(params, new HttpResponse<>(BaseModel.class), null, (byte) 0).subscribe(result -> {
            if (result.isSuccess()) {
                success.run();
            } else {
                fail.run();
            }
        }, new CrashReportAction1(""));
    }

    /**
     * The annotation supplies the request type and the URL builder used for these params; the
     * request body is only the bytes set in upload.
     */
    @RequestBuilder.RequestConfig(type = "CLIENT_LOG_UPLOAD", builderClass = TrackUrlBuilder.class)
    private static class TrackDataUploadParams extends ParamByteEntity {
    }
}
