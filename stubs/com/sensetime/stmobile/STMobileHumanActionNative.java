// Stand-in for SenseTime's STMobileHumanActionNative, the native face/hand detector (a device SDK).
// The detector runs only under an activated licence; the licence stand-in never activates one, so
// createInstance always answers the SDK's licence error and detection finds nothing.
package com.sensetime.stmobile;

import com.sensetime.stmobile.model.STHumanAction;

public class STMobileHumanActionNative {
    /** The SDK's "invalid licence" result. */
    public static final int ST_E_INVALID_AUTH = -13;
    public int createInstance(String modelPath, int config) {
        return ST_E_INVALID_AUTH;
    }

    public int setParam(int type, float value) {
        return ST_E_INVALID_AUTH;
    }

    public STHumanAction humanActionDetect(byte[] image, int format, long detectConfig, int rotate, int width, int height) {
        return null;
    }

    public void destroyInstance() {
    }
}
