/*
 * Reports a failed request by reason code and optional cause; NONE ignores every report.
 */
package com.wellara.conn.extend.request;

import android.support.annotation.Nullable;

public interface ErrorCallback {
  ErrorCallback NONE = new ErrorCallback() {
    @Override
    public void onError(int reasonCode, @Nullable Throwable cause) {

    }
  };
  void onError(int reasonCode, @Nullable Throwable cause);
}
