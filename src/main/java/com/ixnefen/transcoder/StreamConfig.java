/*
 * Value object pairing a transcoder mode with a source and a sink format. Equality and hash cover
 * all three fields.
 */
package com.ixnefen.transcoder;

import java.util.Objects;

/** One output stream: the mode with its source and sink formats. */
public class StreamConfig {
  private final int mode;
  private final TranscoderConfigV2.SourceFormat sourceFormat;
  private final TranscoderConfigV2.SinkFormat sinkFormat;

  public StreamConfig(int mode, TranscoderConfigV2.SourceFormat sourceFormat,
      TranscoderConfigV2.SinkFormat sinkFormat) {
    this.mode = mode;
    this.sourceFormat = sourceFormat;
    this.sinkFormat = sinkFormat;
  }

  public int mode() {
    return mode;
  }

  public TranscoderConfigV2.SourceFormat sourceFormat() {
    return sourceFormat;
  }

  public TranscoderConfigV2.SinkFormat sinkFormat() {
    return sinkFormat;
  }

  @Override
  public boolean equals(Object o) {
    // The instanceof test also makes equals(null) return false.
    if (!(o instanceof StreamConfig)) {
      return false;
    }
    StreamConfig other = (StreamConfig) o;
    // Objects.equals tolerates null formats. Neither format class shown overrides equals, so two
    // configs match only when they hold the same format instances and the same mode.
    return mode == other.mode && Objects.equals(sourceFormat, other.sourceFormat)
        && Objects.equals(sinkFormat, other.sinkFormat);
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields equals compares, keeping hashCode consistent with equals.
    return Objects.hash(mode, sourceFormat, sinkFormat);
  }
}
