package com.ixnefen.transcoder;

/** Debug switches of the transcoder library; all off in a release build. */
public final class BuildConfig {
  public static final boolean TEST_DUMP_PCM = false;
  public static final boolean TEST_ENCODE_DELAY = false;
  public static final boolean TEST_HARDCODE_HAMPOO = false;

  private BuildConfig() {
  }
}
