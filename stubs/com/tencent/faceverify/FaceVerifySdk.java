// Stand-in for Tencent's face verification SDK (a sign-in service, not served). It answers as a
// phone without the service does: every verification fails with ERROR_NO_SERVICE.
package com.tencent.faceverify;

import android.app.Activity;

public final class FaceVerifySdk {
    public static final int ERROR_NO_SERVICE = -1;

    public interface VerifyCallback {
        void onSuccess();

        void onFailure(int code, String message);
    }

    private FaceVerifySdk() {
    }

    public static void verify(Activity activity, String name, String idNumber, VerifyCallback callback) {
        callback.onFailure(ERROR_NO_SERVICE, "face verification service unavailable");
    }
}
