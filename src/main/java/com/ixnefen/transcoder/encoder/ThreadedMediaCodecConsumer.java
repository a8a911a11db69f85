/*
 * Feeds video frames into a subclass-created encoder on a dedicated high-priority handler thread,
 * drawing each frame with GL onto the encoder's input surface. Public calls such as consumeFrame,
 * changeBitRate, signalEos and the config setters post messages, and EncoderHandler dispatches
 * them to private handler methods on that thread, where the EGL surface and timestamp base are
 * used. start must finish before any work is accepted: the volatile ready flag gates the posting
 * calls, and stop or release clear it before the teardown that runs on the handler thread. Frames
 * are coalesced under frameLock so only the newest undrawn frame is held. Subclasses supply the
 * encoder and report whether it has output waiting.
 */
package com.ixnefen.transcoder.encoder;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.ixnefen.third_party.EglBase;
import com.ixnefen.third_party.EglSurface;
import com.ixnefen.third_party.GlRenderer;
import com.ixnefen.third_party.ThreadUtils;
import com.ixnefen.third_party.VideoFrame;
import com.ixnefen.third_party.VideoFrameDrawer;
import com.ixnefen.transcoder.BuildConfig;
import com.ixnefen.transcoder.PSLog;
import com.ixnefen.transcoder.Transcoder;
import com.ixnefen.transcoder.render.EncoderParams;
import com.ixnefen.transcoder.utils.Clock;
import com.ixnefen.transcoder.utils.ThrottleLogger;
import com.ixnefen.utils.DeviceUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

@TargetApi(19)
public abstract class ThreadedMediaCodecConsumer extends SecondaryFrameConsumer {

  private static final String TAG = "ThreadedMediaCodecConsumer";

  /**
   * Message codes sent to EncoderHandler, which maps each one to the matching private method on
   * the handler thread.
   */
  private static final int MSG_ENCODE_FRAME = 1;
  private static final int MSG_DRAIN_ENCODER = 2;
  private static final int MSG_REQUEST_KEY_FRAME = 3;
  private static final int MSG_CHANGE_BITRATE = 4;
  private static final int MSG_SIGNAL_EOS = 5;
  private static final int MSG_RESET_BASE_TS = 6;
  private static final int MSG_UPDATE_CONFIG = 7;

  private final HandlerThread handlerThread;
  private final EncoderHandler handler;
  /**
   * Set on the handler thread only after handleStart has an encoder, and cleared on the caller
   * thread by stop and release; volatile so the posting methods see it without locking.
   */
  private volatile boolean ready;
  private final EglSurface.EglSharedContext sharedContext;
  protected VideoEncoder2 encoder;
  private EglSurface eglSurface;
  private final ThrottleLogger drawLogger = new ThrottleLogger(125);
  private final GlRenderer glRenderer = new GlRenderer();
  private final VideoFrameDrawer frameDrawer = new VideoFrameDrawer();
  private final EncoderParams encoderParams = new EncoderParams();
  private Surface encoderSurface;
  private final Clock clock;
  /**
   * Guards framePending and pendingFrame, which the caller thread writes in consumeFrame and the
   * handler thread reads in drawFrame.
   */
  private final Object frameLock = new Object();
  private boolean framePending;
  /**
   * Newest retained frame not yet drawn; at most one frame is held, and any older one is released
   * when it is replaced.
   */
  private VideoFrame pendingFrame;
  private volatile int scaleType = 1002;
  private volatile int scaleAlign;
  private final boolean cameraSource;
  private final boolean screencast;
  /**
   * Nanosecond offset that maps source timestamps onto the clock; -1 means unset, and the next
   * frame with a nonzero timestamp sets it again.
   */
  private long tsBase = -1;
  /**
   * Presentation timestamp of the last frame drawn; drawFrame never lets it go backward.
   */
  private volatile long frameTsNs;

  public ThreadedMediaCodecConsumer(
      Clock clock,
      SecondaryFrameConsumer.FrameConsumerOptions frameOptions,
      EglSurface.EglSharedContext sharedContext,
      VideoEncoder2.EncoderOptions encoderOptions,
      boolean cameraSource,
      boolean screencast) {
    super(frameOptions, encoderOptions);

    this.clock = clock;

    this.cameraSource = cameraSource;
    this.screencast = screencast;

    // The thread is started here, so the handler exists before start and can run the start lambda;
    // hashCode in the name tells instances apart.
    handlerThread = new HandlerThread("ThreadedMediaCodecConsumer@" + hashCode());
    handlerThread.setPriority(Thread.MAX_PRIORITY);
    handlerThread.start();
    handler = new EncoderHandler(this, handlerThread.getLooper());
    this.sharedContext = sharedContext;
  }

  @Override
  public void resetBaseTs() {
    // The superclass reset runs at once, but tsBase is changed only on the handler thread, so that
    // reset is posted, and only while ready.
    super.resetBaseTs();
    if (!ready) {
      return;
    }
    try {
      handler.sendMessage(handler.obtainMessage(MSG_RESET_BASE_TS));
    } catch (IllegalStateException e) {
      PSLog.e(TAG, hashCode() + " resetBaseTs sendMessage fail: " + e.getMessage());
    }
  }

  private void resetTsBase() {
    tsBase = -1;
  }

  @Override
  public void start(boolean outputOnly) {
    PSLog.s(TAG, hashCode() + " start");
    // Single-element array so the lambda can report success; it stays false if the lambda does not
    // finish. A null encoder still counts as started, but ready stays false, so later calls are
    // ignored.
    boolean[] started = new boolean[1];
    ThreadUtils.invokeAtFrontUninterruptibly(
        "ThreadedMediaCodecConsumer start",
        handler,
        8000,
        () -> {
          handleStart(sharedContext, outputOnly);
          started[0] = true;
        });
    if (!started[0]) {
      Transcoder.onError(
          new RuntimeException(""), 1005);
    }
  }

  @Override
  public void start(EGLContext sharedContext) {
    PSLog.s(TAG, hashCode() + " start " + sharedContext);
    boolean[] started = new boolean[1];
    // Wraps the raw EGL14 context so both start overloads share handleStart.
    EglSurface.EglSharedContext context = new EglSurface.EglSharedContext(sharedContext);
    ThreadUtils.invokeAtFrontUninterruptibly(
        "ThreadedMediaCodecConsumer start",
        handler,
        8000,
        () -> {
          handleStart(context, false);
          started[0] = true;
        });
    if (!started[0]) {
      Transcoder.onError(
          new RuntimeException(""), 1005);
    }
  }

  /**
   * Runs on the handler thread. It resets the limiters and loggers, asks the subclass for an
   * encoder and returns early if it gets null. In outputOnly mode no EGL surface is made, so only
   * the encoder is set up.
   */
  private void handleStart(EglSurface.EglSharedContext sharedContext, boolean outputOnly) {
    PSLog.s(
        TAG,
        hashCode()
            + " handleStart "
            + sharedContext
            + " "
            + frameOptions
            + " "
            + (outputOnly ? "output only" : "draw and output"));
    frameRateLimiter.reset();
    drawLogger.reset();
    frameDropLogger.reset();
    VideoEncoder2 created = createEncoder(encoderOptions, frameOptions);
    if (created == null) {
      return;
    }
    encoder = created;
    if (!outputOnly) {
      // The EGL surface is built over the encoder's input surface and made current on this thread,
      // which the GL draws in drawFrame rely on.
      eglSurface = new EglSurface(sharedContext, EglBase.CONFIG_RECORDABLE);
      encoderSurface = getEncoderSurface();
      eglSurface.createSurface(encoderSurface);
      eglSurface.makeCurrent();
    }
    // Set last, so posted work can only arrive once the encoder and surface exist.
    ready = true;
    PSLog.s(TAG, hashCode() + " handleStart success");
  }

  @Override
  public void consumeFrame(VideoFrame videoFrame) {
    if (!ready) {
      return;
    }
    long ts = videoFrame.getTimestampNs();
    // The rate limiter takes the frame timestamp in milliseconds. A frame over the limit is
    // dropped before retain, so it needs no release.
    if (!frameRateLimiter.tryAcquire(ts / 1_000_000L)) {
      if (frameDropLogger.log()) {
        PSLog.s(
            TAG,
            hashCode()
                + " VideoEncoder drop  "
                + frameDropLogger.occurs()
                + " frames(fps limit), ts "
                + ts);
      }
      return;
    }
    // Retained here and released exactly once, by drawFrame, by release, or below if posting
    // fails or a newer frame replaces it before it is drawn.
    videoFrame.retain();
    VideoFrame replaced;
    // If several frames arrive before the handler runs, only the last survives; extra
    // MSG_ENCODE_FRAME messages then find pendingFrame null and return.
    synchronized (frameLock) {
      framePending = true;
      replaced = pendingFrame;
      pendingFrame = videoFrame;
    }
    if (replaced != null) {
      replaced.release();
    }
    try {
      handler.sendMessage(handler.obtainMessage(MSG_ENCODE_FRAME));
    } catch (IllegalStateException e) {
      PSLog.e(TAG, hashCode() + " consumeFrame sendMessage fail: " + e.getMessage());
      // Posting failed, so nothing will draw this frame; the pending state is cleared and the
      // frame is released here.
      synchronized (frameLock) {
        framePending = false;
        pendingFrame = null;
      }
      videoFrame.release();
    }
  }

  /**
   * Handler-thread half of consumeFrame. It takes the pending frame, maps its timestamp onto the
   * clock, rebuilds the GL params when the geometry changes, draws and swaps with that timestamp,
   * releases the frame and then drains encoder output.
   */
  private void drawFrame() {
    VideoFrame frame;
    boolean shouldDiscard;
    synchronized (frameLock) {
      if (pendingFrame == null) {
        framePending = false;
        return;
      }
      // When stop or release has cleared ready, the frame is released without being drawn.
      if (!ready) {
        frame = pendingFrame;
        pendingFrame = null;
        framePending = false;
        shouldDiscard = true;
      } else {
        frame = pendingFrame;
        pendingFrame = null;
        shouldDiscard = false;
      }
    }
    if (shouldDiscard) {
      frame.release();
      return;
    }
    long ts = frame.getTimestampNs();
    long now = clock.currentTimeMs();
    // Anchors the source clock on the first nonzero timestamp. Example: now = 10,000 ms and ts =
    // 2,000,000,000 ns give tsBase = 10,000,000,000 - 2,000,000,000 = 8,000,000,000; a later ts of
    // 2,033,000,000 then maps to 10,033,000,000 ns, 33 ms after the anchor.
    if (tsBase == -1 && ts != 0) {
      tsBase = clock.currentTimeMs() * 1_000_000L - ts;
    }
    long nts;
    // A zero timestamp is taken as missing, so the current clock time is used instead.
    if (ts == 0) {
      nts = now * 1_000_000L;
    } else {
      nts = tsBase + ts;
    }
    // If the mapped time drifts more than 300 ms from the clock, the base is cleared so the next
    // nonzero timestamp re-anchors it. This frame gets the previous timestamp plus the limiter
    // interval; with frameTsNs = 5,000,000,000 and an interval of 33, that is 5,033,000,000.
    long offset = nts - now * 1_000_000L;
    if (Math.abs(offset) > 300_000_000) {
      PSLog.s(TAG, "reset mFrameTsBase, interval " + offset);
      tsBase = -1;
      nts = frameTsNs + frameRateLimiter.getInterval() * 1_000_000L;
    }
    // Keeps presentation timestamps from going backward, which can happen after a re-anchor or a
    // clock step.
    if (nts < frameTsNs) {
      nts = frameTsNs + frameRateLimiter.getInterval() * 1_000_000L;
    }
    frameTsNs = nts;
    if (BuildConfig.TEST_ENCODE_DELAY) {
      PSLog.s(TAG, "EncodeDelayTest encoder input " + nts / 1000);
    }
    // width, height, cameraFace and rotation come from the superclass and start out as whatever it
    // holds. Any change, such as the first frame arriving while width is still 0, rebuilds
    // encoderParams before the draw.
    boolean encoderDimensionChanged = frame.getBuffer().getWidth() != width
        || frame.getBuffer().getHeight() != height
        || cameraFace != frame.getCameraFace()
        || rotation != frame.getRotation();
    if (encoderDimensionChanged) {
      width = frame.getBuffer().getWidth();
      height = frame.getBuffer().getHeight();
      cameraFace = frame.getCameraFace();
      rotation = frame.getRotation();
      updateEncoderParams();
    }
    boolean frameReleased = false;
    try {
      // EglBase.lock is held across the draw and the swap, so they run against other users of the
      // same lock one at a time.
      synchronized (EglBase.lock) {
        frameDrawer.drawFrame(frame, glRenderer, null, 0, 0, outWidth, outHeight);
        // The swap submits the drawn frame to the encoder surface with nts as its presentation
        // time.
        eglSurface.swapBuffers(nts);
      }
      synchronized (frameLock) {
        framePending = false;
      }
      frame.release();
      // Marks the frame as released, so an exception from the drain or the logging below does not
      // release it twice.
      frameReleased = true;

      // Draining after each frame pulls out whatever encoded output the new input produced.
      if (hasPendingOutput()) {
        drainOutput();
      }
      if (drawLogger.log()) {
        if (drawLogger.occurs() == 1) {
          PSLog.s(TAG, hashCode() + " encoder draw 1 frames, ts " + nts);
        } else {
          PSLog.s(
              TAG,
              hashCode()
                  + " encoder draw "
                  + drawLogger.occurs()
                  + " frames, fps "
                  + drawLogger.averageInterval()
                  + ", ts "
                  + nts);
        }
      }
    } catch (Exception e) {
      if (!frameReleased) {
        frame.release();
      }
      Transcoder.onError(e, 1008);
    }
  }

  public long getFrameTsNs() {
    return frameTsNs;
  }

  public void setFrameTsNs(long frameTsNs) {
    this.frameTsNs = frameTsNs;
  }

  /**
   * Posts a drain only while ready and only when the subclass reports output waiting;
   * hasPendingOutput is called on the caller thread here.
   */
  @Override
  public void drainEncoder() {
    if (!ready || !hasPendingOutput()) {
      return;
    }
    try {
      handler.sendMessage(handler.obtainMessage(MSG_DRAIN_ENCODER));
    } catch (IllegalStateException e) {
      PSLog.e(TAG, hashCode() + " drainEncoder sendMessage fail: " + e.getMessage());
    }
  }

  private void drainOutput() {
    if (!ready) {
      return;
    }
    // Only RateAdjustable encoders are drained here; for any other encoder this does nothing.
    if (encoder instanceof RateAdjustable) {
      ((RateAdjustable) encoder).drainOutput();
    }
  }

  @Override
  public void signalEos() {
    if (!ready) {
      return;
    }
    try {
      handler.sendMessage(handler.obtainMessage(MSG_SIGNAL_EOS));
    } catch (IllegalStateException e) {
      PSLog.e(TAG, hashCode() + " signalEos sendMessage fail: " + e.getMessage());
    }
  }

  /**
   * After end of stream is signalled, any output still waiting is drained at once rather than left
   * for the next frame.
   */
  private void handleSignalEos() {
    if (!ready) {
      return;
    }
    PSLog.s(TAG, hashCode() + " handleSignalEos");
    encoder.signalEos();
    if (hasPendingOutput()) {
      drainOutput();
    }
  }

  @Override
  public void requestKeyFrame() {
    if (!ready) {
      return;
    }
    try {
      handler.sendMessage(handler.obtainMessage(MSG_REQUEST_KEY_FRAME));
    } catch (IllegalStateException e) {
      PSLog.e(TAG, hashCode() + " requestKeyFrame sendMessage fail: " + e.getMessage());
    }
  }

  private void handleRequestKeyFrame() {
    if (!ready) {
      return;
    }
    if (Transcoder.shouldLogKeyFrame()) {
      PSLog.s(TAG, hashCode() + " handleRequestKeyFrame");
    }
    // The key-frame request is stamped with wall-clock time in microseconds, not with the injected
    // Clock.
    encoder.requestKeyFrame(true, TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis()));
  }

  @Override
  public void changeBitRate(int bitrate) {
    if (!ready) {
      return;
    }
    try {
      // The bitrate travels boxed in Message.obj and is unboxed by the cast in EncoderHandler.
      handler.sendMessage(handler.obtainMessage(MSG_CHANGE_BITRATE, Integer.valueOf(bitrate)));
    } catch (IllegalStateException e) {
      PSLog.e(TAG, hashCode() + " changeBitRate sendMessage fail: " + e.getMessage());
    }
  }

  private void handleChangeBitRate(int bitrate) {
    if (!ready) {
      return;
    }
    PSLog.s(TAG, hashCode() + " handleChangeBitRate " + bitrate);
    encoder.changeBitRate(bitrate);
  }

  /**
   * Runs on the caller thread and is not gated by ready. The field is read once into tmp so that
   * it cannot become null between the check and the call. The scale is passed as integer
   * thousandths: 0.75 becomes 750.
   */
  @Override
  public void setBitRateScale(float scale) {
    super.setBitRateScale(scale);
    VideoEncoder2 tmp = encoder;
    if (tmp != null) {
      tmp.setBitRateScale((int) (scale * 1000));
    }
  }

  /**
   * Values are stored at once, but a params rebuild is posted only after a frame has set width.
   * Before that, the first frame's geometry change rebuilds the params with the stored values.
   */
  @Override
  public void setScaleType(int scaleType, int scaleAlign) {
    super.setScaleType(scaleType, scaleAlign);
    this.scaleType = scaleType;
    this.scaleAlign = scaleAlign;
    if (width != 0) {
      try {
        handler.sendMessage(handler.obtainMessage(MSG_UPDATE_CONFIG));
      } catch (IllegalStateException e) {
        PSLog.e(TAG, hashCode() + " setScaleType sendMessage fail: " + e.getMessage());
      }
    }
  }

  /**
   * Same pattern as setScaleType: the superclass stores the new output size, and the GL params are
   * rebuilt on the handler thread once frame dimensions are known.
   */
  @Override
  public void updateEncoderOutputSize(int width, int height) {
    super.updateEncoderOutputSize(width, height);
    if (this.width != 0) {
      try {
        handler.sendMessage(handler.obtainMessage(MSG_UPDATE_CONFIG));
      } catch (IllegalStateException e) {
        PSLog.e(TAG, hashCode() + " updateEncoderOutputSize sendMessage fail: " + e.getMessage());
      }
    }
  }

  @Override
  public void updateOrientation(int orientation) {
    super.updateOrientation(orientation);
    if (this.width != 0) {
      try {
        handler.sendMessage(handler.obtainMessage(MSG_UPDATE_CONFIG));
      } catch (IllegalStateException e) {
        PSLog.e(TAG, hashCode() + " updateOrientation sendMessage fail: " + e.getMessage());
      }
    }
  }

  @Override
  public void setFlipVertical(boolean flipVertical) {
    super.setFlipVertical(flipVertical);
    if (this.width != 0) {
      try {
        handler.sendMessage(handler.obtainMessage(MSG_UPDATE_CONFIG));
      } catch (IllegalStateException e) {
        PSLog.e(TAG, hashCode() + " setFlipVertical sendMessage fail: " + e.getMessage());
      }
    }
  }

  /**
   * ready is cleared first, so posting stops and any draw still queued discards its frame.
   * Teardown runs at the front of the handler queue, and this call waits for it.
   */
  @Override
  public void stop() {
    PSLog.s(TAG, hashCode() + " stop, ready=" + ready);
    ready = false;
    ThreadUtils.invokeAtFrontUninterruptibly(
        "ThreadedMediaCodecConsumer handleStop", handler, 8000, this::handleStop);
  }

  /**
   * Releases the encoder, then the EGL surface, then the encoder's input surface. It also resets
   * tsBase, so a later start re-anchors the timestamps.
   */
  private void handleStop() {
    PSLog.s(
        TAG,
        hashCode() + " handleStop, encoder " + encoder + ", context " + EGL14.eglGetCurrentContext());
    if (encoder != null) {
      encoder.release();
      encoder = null;
    }
    if (eglSurface != null) {
      eglSurface.release();
      eglSurface = null;
    }
    if (encoderSurface != null) {
      encoderSurface.release();
      encoderSurface = null;
    }

    tsBase = -1;
    PSLog.s(TAG, hashCode() + " handleStop finish");
  }

  /**
   * Tears down like stop, then ends the handler thread. The GL renderer and drawer are released on
   * the caller thread, and any frame still pending is released under the lock.
   */
  @Override
  public void release(int reason) {
    PSLog.s(TAG, hashCode() + " release, ready=" + ready);
    ready = false;
    ThreadUtils.invokeAtFrontUninterruptibly(
        "ThreadedMediaCodecConsumer release", handler, 8000, this::handleStop);
    handlerThread.quit();
    glRenderer.release();
    frameDrawer.release();
    synchronized (frameLock) {
      framePending = false;
      if (pendingFrame != null) {
        pendingFrame.release();
        pendingFrame = null;
      }
    }
  }

  /**
   * Applies transforms only when the frame options ask for them. For camera input the rotation is
   * (360 - rotation) + orientation; for example, rotation 90 with orientation 0 gives 270. The
   * source size goes in as (width, height) when orientation is sideways, such as 90, and swapped
   * otherwise. Screencast settings are applied afterwards, and scaleAlign is always passed on to
   * the renderer.
   */
  private void updateEncoderParams() {
    if (frameOptions.needsTransform()) {
      if (cameraSource) {
        if (BuildConfig.TEST_HARDCODE_HAMPOO) {
          encoderParams.setRotation(180);
        } else {
          encoderParams.setRotation((360 - rotation) + orientation);
        }
        if (this.flipVertical) {
          encoderParams.setFlip(mirrored ? 2001 : 2003);
        } else {
          // The flip is chosen from cameraFace 0 together with a sideways frame rotation.
          if (cameraFace == 0 && rotation % 180 != 0) {
            encoderParams.setFlip(2003);
          } else {
            encoderParams.setFlip(2001);
          }
        }
      }
      if (orientation % 180 != 0) {
        encoderParams.setSizes(
            new EncoderParams.Size2(width, height),
            new EncoderParams.Size2(outWidth, outHeight),
            scaleType);
      } else {
        encoderParams.setSizes(
            new EncoderParams.Size2(height, width),
            new EncoderParams.Size2(outWidth, outHeight),
            scaleType);
      }
    }
    // Runs after the camera branch, so for screencast it replaces the rotation, flip and sizes set
    // there.
    if (screencast) {
      applyScreencastRotation();
    }
    encoderParams.setScaleAlign(scaleAlign);
    glRenderer.updateParams(encoderParams);
  }

  /**
   * With a sideways orientation there is no rotation and the sizes are not swapped. Otherwise the
   * device's screencast rotation is used, and the sizes are swapped when that rotation is
   * sideways. Both branches set flip 2003.
   */
  private void applyScreencastRotation() {
    if (orientation % 180 != 0) {
      encoderParams.setRotation(0);
      encoderParams.setFlip(2003);
      encoderParams.setSizes(
          new EncoderParams.Size2(width, height),
          new EncoderParams.Size2(outWidth, outHeight),
          scaleType);
    } else {
      int rotation = DeviceUtil.screencastRotation();
      encoderParams.setRotation(rotation);
      encoderParams.setFlip(2003);
      if (rotation % 180 == 0) {
        encoderParams.setSizes(
            new EncoderParams.Size2(width, height),
            new EncoderParams.Size2(outWidth, outHeight),
            scaleType);
      } else {
        encoderParams.setSizes(
            new EncoderParams.Size2(height, width),
            new EncoderParams.Size2(outWidth, outHeight),
            scaleType);
      }
    }
  }

  /**
   * May return null, in which case handleStart leaves the consumer not ready.
   */
  protected abstract VideoEncoder2 createEncoder(
      VideoEncoder2.EncoderOptions encoderOptions,
      SecondaryFrameConsumer.FrameConsumerOptions frameOptions);

  /**
   * Called from the caller thread in drainEncoder and from the handler thread after draws and end
   * of stream.
   */
  protected abstract boolean hasPendingOutput();

  /**
   * Holds the consumer only weakly, so queued messages do not keep it alive; once it is collected,
   * messages are logged and dropped.
   */
  private static class EncoderHandler extends Handler {
    private WeakReference<ThreadedMediaCodecConsumer> encoderRef;

    EncoderHandler(ThreadedMediaCodecConsumer encoder, Looper looper) {
      super(looper);
      encoderRef = new WeakReference<>(encoder);
    }

    @Override
    public void handleMessage(Message inputMessage) {
      int what = inputMessage.what;
      Object obj = inputMessage.obj;

      ThreadedMediaCodecConsumer encoder = encoderRef.get();
      if (encoder == null) {
        PSLog.s(TAG, "EncoderHandler.handleMessage: encoder is null");
        return;
      }
      switch (what) {
        case MSG_ENCODE_FRAME:
          encoder.drawFrame();
          break;
        case MSG_DRAIN_ENCODER:
          encoder.drainOutput();
          break;
        case MSG_REQUEST_KEY_FRAME:
          encoder.handleRequestKeyFrame();
          break;
        case MSG_CHANGE_BITRATE:
          encoder.handleChangeBitRate((Integer) obj);
          break;
        case MSG_SIGNAL_EOS:
          encoder.handleSignalEos();
          break;
        case MSG_RESET_BASE_TS:
          encoder.resetTsBase();
          break;
        case MSG_UPDATE_CONFIG:
          encoder.updateEncoderParams();
          break;
        default:
          PSLog.e(TAG, "Unhandled msg what=" + what);
      }
    }
  }
}
