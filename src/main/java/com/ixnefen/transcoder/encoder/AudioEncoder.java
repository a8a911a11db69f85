/*
 * Runs an AAC MediaCodec encoder synchronously inside the source's frame callback. startEncoder
 * builds the format from AEConfig and starts the codec. Each onFrame queues one PCM buffer, then
 * drains every ready output buffer to the sink given at construction, tagging each packet with
 * trackId. All codec use happens under the instance lock, so start, stop and frame delivery never
 * overlap. onFrame does nothing before a successful start or after stop.
 */
package com.ixnefen.transcoder.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.ixnefen.transcoder.PSLog;
import com.ixnefen.transcoder.PslStreamingCallback;
import com.ixnefen.transcoder.StreamOutput;
import com.ixnefen.transcoder.Transcoder;
import com.ixnefen.transcoder.source.MediaSource;

import java.nio.ByteBuffer;

/** AAC with MediaCodec: format 11 LC, 12 HE, 13 HE v2. Packets go to the sink's audio output. */
public class AudioEncoder extends MediaEncoder implements MediaSource.Callback {
  private static final String TAG = "AudioEncoder";

  private final PslStreamingCallback.Cmd.AEConfig config;
  private final StreamOutput.StreamSink output;
  private final int trackId;
  private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
  private volatile MediaCodec codec;

  public AudioEncoder(int mode, int sourceId, Transcoder transcoder,
      PslStreamingCallback.Cmd.AEConfig config, StreamOutput.StreamSink output, int trackId) {
    // Registers as type 2 and takes the encoder id from the config.
    super(mode, 2, sourceId, config.getEid());
    this.config = config;
    this.output = output;
    this.trackId = trackId;
  }

  @Override
  public synchronized void startEncoder(boolean debug) {
    // Any format other than 11 or 12, including 13 and 14, selects AACObjectHE_PS.
    int profile = config.getFormat() == 11 ? MediaCodecInfo.CodecProfileLevel.AACObjectLC
        : config.getFormat() == 12 ? MediaCodecInfo.CodecProfileLevel.AACObjectHE
            : MediaCodecInfo.CodecProfileLevel.AACObjectHE_PS;
    MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
        config.getSamplerate(), config.getChannel());
    format.setInteger(MediaFormat.KEY_AAC_PROFILE, profile);
    format.setInteger(MediaFormat.KEY_BIT_RATE, config.getBitrate());
    try {
      MediaCodec created = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
      created.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
      created.start();
      // The field is assigned only after start succeeds, so a failed start leaves it null and
      // later frames are dropped.
      codec = created;
    } catch (Exception e) {
      // The failure is only logged; the caller gets no signal.
      PSLog.e(TAG, "start fail: " + e);
    }
  }

  @Override
  public synchronized void stopEncoder() {
    if (codec != null) {
      codec.stop();
      codec.release();
      // Nulling the field makes later onFrame calls return early and makes a second stop do
      // nothing.
      codec = null;
    }
  }

  @Override
  public synchronized void onFrame(byte[] data, int length, long timestamp, long sourceTime,
      boolean endOfStream) {
    if (codec == null) {
      return;
    }
    // Waits up to 10 ms (10,000 µs) for an input slot. If none is free, this frame is dropped, but
    // ready output is still drained below.
    int index = codec.dequeueInputBuffer(10_000);
    if (index >= 0) {
      ByteBuffer buffer = codec.getInputBuffer(index);
      buffer.clear();
      // Input longer than the buffer's free space is cut to fit. For example, an 8192-byte frame
      // into a 4096-byte buffer queues only 4096 bytes.
      buffer.put(data, 0, Math.min(length, buffer.remaining()));
      // The queued size is the position after put. The frame timestamp becomes the codec
      // presentation time.
      codec.queueInputBuffer(index, 0, buffer.position(), timestamp,
          endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
    }
    // Polls with zero timeout until INFO_TRY_AGAIN_LATER. Other negative codes, such as output
    // format changes, are skipped and polling continues.
    for (int out = codec.dequeueOutputBuffer(info, 0); out != MediaCodec.INFO_TRY_AGAIN_LATER;
        out = codec.dequeueOutputBuffer(info, 0)) {
      if (out < 0) {
        continue;
      }
      ByteBuffer encoded = codec.getOutputBuffer(out);
      // Codec-config buffers and empty buffers are not forwarded; only real audio packets reach
      // the sink.
      if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
        // The data is copied into a fresh array because the output buffer goes back to the codec
        // right after.
        byte[] packet = new byte[info.size];
        encoded.position(info.offset);
        encoded.get(packet);
        output.onEncodedAudio(trackId, packet, info.size, info.presentationTimeUs, 0, sourceTime);
      }
      // Every dequeued buffer is released, whether or not it was forwarded.
      codec.releaseOutputBuffer(out, false);
    }
  }

  @Override
  public void onFormatChanged(int mime, int profile, int level) {
  }

  @Override
  public void onEndOfStream() {
  }
}
