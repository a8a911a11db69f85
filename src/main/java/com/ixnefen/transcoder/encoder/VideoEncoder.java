/*
 * Owns the frame consumer that carries one video source into an H.264 encoder, and fans the
 * encoded packets out to the sinks. The consumer is picked at construction from the codec API
 * level and whether a shared EGL context exists. It is started by startEncoder and rebuilt by
 * restart whenever the config or rotation changes. The scale type and bit rate scale are kept here
 * so that a rebuilt consumer gets them again. Frames come in through onFrame, feedTextureFrame or
 * feedBufferFrame, and packets come back through onEncodedVideo.
 */
package com.ixnefen.transcoder.encoder;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.opengl.GLES20;
import android.view.Surface;

import com.ixnefen.third_party.EglBase;
import com.ixnefen.third_party.EglSurface;
import com.ixnefen.third_party.TextureBufferImpl;
import com.ixnefen.third_party.VideoFrame;
import com.ixnefen.transcoder.PSLog;
import com.ixnefen.transcoder.PslStreamingCallback;
import com.ixnefen.transcoder.StreamOutput;
import com.ixnefen.transcoder.source.CameraSource;
import com.ixnefen.transcoder.source.MediaSource;
import com.ixnefen.transcoder.source.ScreenSource;
import com.ixnefen.transcoder.utils.Clock;
import com.ixnefen.transcoder.utils.ThrottleLogger;
import com.ixnefen.utils.DeviceUtil;

/**
 * The H.264 encoder of a video source. Frames go to a consumer chosen by the codec path: byte
 * buffers (API 16, or no GL) or an input surface drawn with GL (API 19, 21). Packets go to the
 * sinks.
 */
public class VideoEncoder extends SizedMediaEncoder implements VideoEncoder2.Output {
  private static final String TAG = "VideoEncoder";

  /** Told before and after the encoder's input surface is replaced. */
  public interface VideoEncoderListener {
    void onEncoderPreRestart(VideoEncoder encoder, Surface surface);

    void onEncoderPostRestart(VideoEncoder encoder, Surface surface);
  }

  private final MediaSource source;
  private final VideoEncoderListener listener;
  private final Context context;
  private final boolean needRotateDisplay;
  private final EglBase.Context eglContext;
  private final Clock clock;
  private final ThrottleLogger frameLogger;
  /**
   * Settings remembered across restarts: createConsumer reads config and rotation, and
   * startEncoder reapplies the scale values to each new consumer.
   */
  private volatile PslStreamingCallback.Cmd.VEConfig config;
  private volatile int rotation;
  private volatile SecondaryFrameConsumer consumer;
  private volatile int scaleType = 1002;
  private volatile int scaleAlign;
  private volatile float bitRateScale = 1f;
  private volatile int inputType = GLES20.GL_TEXTURE_2D;

  public VideoEncoder(int mode, int type, int sourceId, MediaSource source,
      VideoEncoderListener listener, Context context, int rotationDegree, boolean needRotateDisplay,
      PslStreamingCallback.Cmd.VEConfig config, EglBase.Context eglContext, Clock clock,
      int fpsReportInterval) {
    super(mode, type, sourceId, config.getEid());
    this.source = source;
    this.listener = listener;
    this.context = context;
    this.rotation = rotationDegree;
    this.needRotateDisplay = needRotateDisplay;
    this.config = config;
    this.eglContext = eglContext;
    this.clock = clock;
    frameLogger = new ThrottleLogger(fpsReportInterval);
    // The consumer is created here but only started by startEncoder.
    consumer = createConsumer();
  }

  private SecondaryFrameConsumer createConsumer() {
    VideoEncoder2.EncoderOptions options = new VideoEncoder2.EncoderOptions(config.getWidth(),
        config.getHeight(), config.getFps(), config.getBitrate(),
        MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR, config.getGop(), this);
    SecondaryFrameConsumer.FrameConsumerOptions frameOptions =
        new SecondaryFrameConsumer.FrameConsumerOptions(options, rotation, true);
    int api = DeviceUtil.codecApiLevel(context);
    SecondaryFrameConsumer created;
    // The byte-buffer consumer is used when the codec API level is 16 or no EGL context was given.
    // Otherwise a surface consumer shares that context: V21 from level 21 up, V19 below that. For
    // example, level 19 with a context gives SurfaceConsumerV19.
    if (api == 16 || eglContext == null) {
      created = new MediaCodecConsumerV16(clock, frameOptions, rotation, config.getBitrate(), options);
    } else {
      EglSurface.EglSharedContext shared = new EglSurface.EglSharedContext(eglContext.getRawContext());
      boolean camera = source instanceof CameraSource;
      boolean screen = source instanceof ScreenSource;
      created = api >= 21
          ? new SurfaceConsumerV21(clock, frameOptions, shared, options, camera, screen,
              MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline)
          : new SurfaceConsumerV19(clock, frameOptions, shared, options, camera, screen);
    }
    // The mirrored flag is set directly on the new consumer, taken from needRotateDisplay.
    created.mirrored = needRotateDisplay;
    return created;
  }

  @Override
  public void startEncoder(boolean debug) {
    // Reads the volatile field once so that all three calls go to the same consumer even if
    // restart swaps it meanwhile.
    SecondaryFrameConsumer c = consumer;
    c.start(false);
    c.setScaleType(scaleType, scaleAlign);
    // A scale of exactly 1 is skipped; any other stored value is sent to the consumer again.
    if (bitRateScale != 1f) {
      c.setBitRateScale(bitRateScale);
    }
  }

  @Override
  public void stopEncoder() {
    consumer.stop();
  }

  @Override
  public void destroy() {
    super.destroy();
    consumer.release(0);
  }

  public MediaSource getSource() {
    return source;
  }

  @Override
  public void onFrame(VideoFrame frame) {
    // Logs the frame count and mean interval at most once per throttle interval given to the
    // constructor.
    if (frameLogger.log()) {
      PSLog.s(TAG, getId() + " frames " + frameLogger.occurs() + ", interval "
          + frameLogger.averageInterval() + " ms");
    }
    consumer.onFrame(frame);
  }

  @Override
  public void requestKeyFrame() {
    consumer.requestKeyFrame();
  }

  @Override
  public void setScaleType(int scaleType, int scaleAlign) {
    this.scaleType = scaleType;
    this.scaleAlign = scaleAlign;
    // Stored first so that a consumer rebuilt later gets the same values from startEncoder.
    consumer.setScaleType(scaleType, scaleAlign);
  }

  public void setOutputOptions(int scaleType, int scaleAlign) {
    setScaleType(scaleType, scaleAlign);
  }

  /** A pending bit rate scale from the caller. */
  public void applySetting(float bitRateScale) {
    this.bitRateScale = bitRateScale;
    consumer.setBitRateScale(bitRateScale);
  }

  /** 6: the capture restarted, so time restarts from its next frame, with a key frame. */
  public void applyAction(int action) {
    if (action == 6) {
      consumer.resetBaseTs();
      consumer.requestKeyFrame();
    }
  }

  /** Rebuilds the consumer with the same settings. */
  public void refresh() {
    restart();
  }

  public void reconfigure(PslStreamingCallback.Cmd.VEConfig config, int rotationDegree) {
    this.config = config;
    this.rotation = rotationDegree;
    restart();
  }

  /**
   * Synchronized so that two restarts never interleave. The listener hears about the old surface
   * before the old consumer is released, and about the new surface after the new consumer has been
   * started.
   */
  private synchronized void restart() {
    SecondaryFrameConsumer old = consumer;
    listener.onEncoderPreRestart(this, old.getEncoderSurface());
    old.release(0);
    consumer = createConsumer();
    startEncoder(false);
    listener.onEncoderPostRestart(this, consumer.getEncoderSurface());
  }

  /** Input of an external source: texture type (GL_TEXTURE_2D or OES) and size. */
  public void applySourceConfig(int type, int width, int height) {
    inputType = type;
    // A positive configured width or height wins; otherwise the source's own size is used. For
    // example, a config width of 0 and a source width of 1280 give 1280.
    consumer.updateEncoderOutputSize(config.getWidth() > 0 ? config.getWidth() : width,
        config.getHeight() > 0 ? config.getHeight() : height);
  }

  public void feedTextureFrame(int textureId, int width, int height, long stampNs) {
    // The texture type follows the last applySourceConfig call: GL_TEXTURE_2D maps to RGB and
    // anything else to OES. The frame is released as soon as onFrame returns.
    VideoFrame frame = new VideoFrame(new TextureBufferImpl(width, height, textureId,
        inputType == GLES20.GL_TEXTURE_2D ? VideoFrame.TextureBuffer.Type.RGB
            : VideoFrame.TextureBuffer.Type.OES), 0, stampNs);
    onFrame(frame);
    frame.release();
  }

  /** An I420 frame; only the byte-buffer consumer takes it. */
  public void feedBufferFrame(byte[] data, int width, int height, int stride, int tag, long stamp) {
    SecondaryFrameConsumer c = consumer;
    if (c instanceof MediaCodecConsumerV16) {
      // Plane offsets for I420 with a chroma stride of half the luma stride. With stride 640 and
      // height 480, U starts at 307200 and V at 307200 + 320 * 240 = 384000. Other consumers
      // ignore the frame.
      int offsetU = stride * height;
      ((MediaCodecConsumerV16) c).encodeFrame(data, stride, height, offsetU,
          offsetU + stride / 2 * (height / 2), stamp);
    }
  }

  @Override
  public void onEncodedVideo(byte[] data, int length, long ptsUs, boolean keyFrame) {
    // Holds the sinks lock while fanning out, so the loop sees a fixed set of sinks as long as
    // they are changed under the same lock.
    synchronized (sinks) {
      for (StreamOutput.StreamSink sink : sinks) {
        sink.onEncodedVideo(data, length, ptsUs, keyFrame);
      }
    }
  }
}
