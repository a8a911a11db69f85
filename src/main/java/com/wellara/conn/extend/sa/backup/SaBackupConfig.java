/*
 * Holds the HTTP backup settings: a resolver from slot number to server URL, connect and read
 * timeouts, and a transport factory. One instance is installed process-wide and read by the backup
 * manager and the HTTP transport on each request, so later field changes on that instance apply to
 * the next request.
 */
package com.wellara.conn.extend.sa.backup;

import android.support.annotation.GuardedBy;
import android.support.annotation.NonNull;

import com.wellara.conn.core.utils.CodecUtils;
import com.wellara.conn.core.utils.Logger;

import java.util.concurrent.TimeUnit;

import xin.banana.function.Function;
import xin.banana.function.Supplier2;

public class SaBackupConfig {
  /**
   * The defaults are 3000 ms to connect and 120000 ms to read.
   */
  public static final int DEFAULT_CONNECT_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(3);
  public static final int DEFAULT_READ_TIMEOUT_MS = (int) TimeUnit.MINUTES.toMillis(2);
  public static final Supplier2<BackupTransport> DEFAULT_CHANNEL_FACTORY = HttpBackupTransport::new;

  @NonNull
  public final Function<Integer, String> serverResolver;
  public int connectTimeoutMs = DEFAULT_CONNECT_TIMEOUT_MS;
  public int readTimeoutMs = DEFAULT_READ_TIMEOUT_MS;

  @NonNull
  public Supplier2<BackupTransport> httpChannelFactory = DEFAULT_CHANNEL_FACTORY;

  public SaBackupConfig(@NonNull Function<Integer, String> serverResolver) {
    this.serverResolver = serverResolver;
  }

  @Override
  public String toString() {
    return "SaBackupConfig{"
        + "connectTimeoutInMills=" + connectTimeoutMs
        + ", readTimeoutInMills=" + readTimeoutMs
        + ", httpChannelFactory=" + httpChannelFactory
        + ", getServer=" + serverResolver
        + '}';
  }

  @GuardedBy("this")
  private static volatile SaBackupConfig instance;

  public static void install(SaBackupConfig newInstance) {
    Logger.debug("SaBackupConfig", "new config: " + newInstance);
    instance = newInstance;
  }

  /**
   * checkState throws until install has run.
   */
  static SaBackupConfig getInstance() {
    CodecUtils.checkState(instance != null);
    return instance;
  }

  /**
   * A fresh transport is built from the current factory on every call.
   */
  static BackupTransport createChannel() {
    return getInstance().httpChannelFactory.get();
  }
}
