/*
 * Posts a body to a URL and returns the reply bytes or null, throwing on failure.
 */
package com.wellara.conn.extend.sa.backup;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface BackupTransport {
  @Nullable
  byte[] post(@NonNull String url, @NonNull byte[] body) throws Exception;
}
