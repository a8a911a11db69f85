/*
 * Answers device-capability questions. Decode modes come from scanning the platform codec list for
 * a decoder of a MIME type, and camera-effect support comes from the API level. The single
 * instance is made eagerly and holds no state.
 */
package com.quavatro.meelivevideo.device_adapt;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

/**
 * What this device supports, from its codec list: decode mode 1 means a decoder for the type exists.
 */
public class AdaptConfigMgr {
    private static final AdaptConfigMgr INSTANCE = new AdaptConfigMgr();

    public static AdaptConfigMgr getInstance() {
        return INSTANCE;
    }

    public int getDecodeMode() {
        return hasDecoder("video/avc") ? 1 : 0;
    }

    public int getHevcDecodeMode() {
        return hasDecoder("video/hevc") ? 1 : 0;
    }

    /** Camera effects run on OpenGL ES 3 contexts, which Android 5.0 and later provide. */
    public boolean getSupportCameraEffect() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    private static boolean hasDecoder(String mimeType) {
        // Builds a fresh list on every call, limited to codecs for regular buffer-to-buffer use,
        // and skips encoders.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                // MIME types are compared ignoring case.
                if (type.equalsIgnoreCase(mimeType)) {
                    return true;
                }
            }
        }
        return false;
    }
}
