/*
 * Holds only the callback interface for face checks; the class itself cannot be instantiated.
 */
package com.sytenia.yimi.business.user.auth.tencent.verifyface;

/** Face verification: the listener that hears how it goes. */
public final class TencentFaceAuthManager {
    private TencentFaceAuthManager() {
    }

    /**
     * showLoading and hideLoading bracket one check, and one of onSuccess or onFailure follows
     * hideLoading.
     */
    public interface TencentFaceAuthListener {
        void onSuccess();

        void onFailure(int code, String message);

        void showLoading();

        void hideLoading();
    }
}
