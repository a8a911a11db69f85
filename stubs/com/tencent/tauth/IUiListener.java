// Stand-in for the QQ SDK's IUiListener (QQ sign-in and share service, not served): the callbacks
// through which a QQ result arrives.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
