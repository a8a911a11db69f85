/*
 * Screen-capture source: a CameraSource driven by a ScreenCapturerAndroid built from the format's
 * MediaProjection permission data. It uses source id 3, camera id 0, an IdlePreprocessor and no
 * direct encoding. When the projection stops, the error is reported with code 1000.
 */
package com.ixnefen.transcoder.source;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.projection.MediaProjection;

import com.ixnefen.third_party.EglBase;
import com.ixnefen.third_party.ScreenCapturerAndroid;
import com.ixnefen.transcoder.Transcoder;
import com.ixnefen.transcoder.TranscoderConfigV2;
import com.ixnefen.transcoder.preprocessor.IdlePreprocessor;

@TargetApi(21)
public class ScreenSource extends CameraSource {
    public ScreenSource(Context ctx, int clientId, EglBase.Context surfaceTextureContext, TranscoderConfigV2.SourceFormat format) {
        super(ctx, clientId, 3, surfaceTextureContext, format,
                0, new IdlePreprocessor(), false,
                new ScreenCapturerAndroid(format.mediaProjectionPermissionResultData(), new MediaProjection.Callback() {
                    @Override
                    public void onStop() {
                        super.onStop();
                        Transcoder.onError(new RuntimeException("User revoked permission to capture the screen."), 1000);
                    }
                }));
    }

    public void setPauseUpdating(boolean paused) {
        // Does nothing if the helper could not be created.
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.setPauseUpdating(paused);
        }
    }

    public void setCaptureTimestamp(long stamp) {
        // The check guards the cast; with the constructor above, the capturer is always a
        // ScreenCapturerAndroid.
        if (capturer instanceof ScreenCapturerAndroid) {
            ((ScreenCapturerAndroid)capturer).setCaptureTimestamp(stamp);
        }
    }
}
