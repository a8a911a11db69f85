/*
 * Starts the face SDK check and relays its result to the caller's listener, pairing showLoading
 * with exactly one hideLoading on either outcome.
 */
package com.sytenia.yimi.business.user.auth.tencent;

import android.app.Activity;

import com.sytenia.yimi.business.user.auth.tencent.verifyface.TencentFaceAuthManager;
import com.tencent.faceverify.FaceVerifySdk;

/** Verifies the user's face against a name and ID card number through the face SDK. */
public final class TencentFaceLauncher {
    private TencentFaceLauncher() {
    }

    /** Loading is shown while the SDK works; then the listener hears success or the SDK's error. */
    public static void launch(Activity activity, String name, String cardId, TencentFaceAuthManager.TencentFaceAuthListener listener) {
        // Loading is shown before verify is called, so the listener sees it even if the SDK
        // answers at once.
        listener.showLoading();
        FaceVerifySdk.verify(activity, name, cardId, new FaceVerifySdk.VerifyCallback() {
            @Override
            public void onSuccess() {
                // In both paths hideLoading runs before the result callback, so loading has
                // already ended when the listener hears the outcome.
                listener.hideLoading();
                listener.onSuccess();
            }

            @Override
            public void onFailure(int code, String message) {
                listener.hideLoading();
                listener.onFailure(code, message);
            }
        });
    }
}
