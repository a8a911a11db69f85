/*
 * Feeds I420 byte frames into an AvcEncoder and runs draining, key frame requests, bitrate changes
 * and end of stream on its own max-priority HandlerThread. encodeFrame runs on the caller's
 * thread: it rate-limits, pushes the YUV data into the encoder under this object's lock, then
 * posts a drain message. The other public controls post messages that EncoderHandler hands to the
 * private handle methods. The volatile ready flag is set by handleStart once an encoder exists and
 * cleared by stop and release, and every entry point and handler checks it. start, stop and
 * release run their work on the handler thread through ThreadUtils with an 8000 limit.
 */
package com.ixnefen.transcoder.encoder;

import android.annotation.TargetApi;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.ixnefen.third_party.ThreadUtils;
import com.ixnefen.third_party.VideoFrame;
import com.ixnefen.transcoder.PSLog;
import com.ixnefen.transcoder.Transcoder;
import com.ixnefen.transcoder.utils.Clock;
import com.ixnefen.transcoder.utils.LogUtil;
import com.ixnefen.transcoder.utils.ThrottleLogger;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

@TargetApi(16)
public class MediaCodecConsumerV16 extends SecondaryFrameConsumer {

    private static final String LOG_TAG = "MediaCodecConsumerV16";
    private static final int MSG_ENCODE_FRAME = 1;
    private static final int MSG_REQUEST_KEY_FRAME = 3;
    private static final int MSG_CHANGE_BITRATE = 4;
    private static final int MSG_SIGNAL_EOS = 5;

    /**
     * Gates the periodic statistics log in encodeFrame; each time it lets a log through, the
     * timing sums below restart from zero.
     */
    private final ThrottleLogger drawLogger = new ThrottleLogger(125);

    private final Clock clock;
    private final boolean sizeSwapped;
    private final int rotation;
    /**
     * Passed to AvcEncoder.create alongside, and separately from, encoderOptions.getBitRate().
     */
    private final int bitRate;

    private final EncoderHandler handler;
    private final HandlerThread thread;

    /**
     * Written on the handler thread and read on caller threads, so it must stay volatile for the
     * gates to see stop and start.
     */
    private volatile boolean ready;
    private AvcEncoder encoder;
    /**
     * Set on the caller thread before each input and read in handleDrain on the handler thread, so
     * consume time runs from the latest input to the end of its drain.
     */
    private volatile long frameStartTime;
    /**
     * Together with consumeTimeSum and encodedFrames, this holds totals since the last draw log;
     * input time is added on the caller thread, consume time and the frame count on the handler
     * thread.
     */
    private long inputYuvTimeSum;
    private long consumeTimeSum;

    private long encodedFrames;

    public MediaCodecConsumerV16(Clock clock, SecondaryFrameConsumer.FrameConsumerOptions frameConsumerOptions,
                                 int rotation, int bitRate, VideoEncoder2.EncoderOptions encoderOptions) {
        super(frameConsumerOptions, encoderOptions);
        this.clock = clock;
        // True when the consumer's rotation is 90 or 270.
        sizeSwapped = frameConsumerOptions.getRotation() % 180 != 0;
        this.rotation = rotation;
        this.bitRate = bitRate;

        // The thread is started before the handler is built so that getLooper returns a live
        // looper.
        thread = new HandlerThread(LOG_TAG);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
        handler = new EncoderHandler(this, thread.getLooper());
    }

    @Override
    public void start(boolean shouldLogInput) {
        PSLog.s(LOG_TAG, hashCode() + " start, " + width + "x" + height);
        // One-element array lets the lambda report back; it is set once handleStart returns, while
        // ready, not this flag, shows whether an encoder was created.
        boolean[] result = new boolean[1];
        ThreadUtils.invokeAtFrontUninterruptibly(LOG_TAG + " start", handler, 8000, () -> {
            handleStartWithResult(result);
        });
        if (!result[0]) {
            Transcoder.onError(new RuntimeException(""), 1005);
        }
    }

    private void handleStartWithResult(boolean[] result) {
        handleStart();
        result[0] = true;
    }

    private void handleStart() {
        PSLog.s(LOG_TAG, hashCode() + " handleStart");
        // Limiter and drop logger restart so a new start does not inherit timing from an earlier
        // run.
        frameRateLimiter.reset();
        frameDropLogger.reset();
        // The I-frame interval is scaled by 1000 and rounded up, so 2.5 becomes 2500 and 0.0001
        // becomes 1.
        AvcEncoder encoder = AvcEncoder.create(encoderOptions, width, height, encoderOptions.getFps(),
                encoderOptions.getBitRate(), encoderOptions.getBitRateMode(),
                (int) Math.ceil(encoderOptions.getIFrameInterval() * 1000), bitRate, sizeSwapped, rotation);
        if (encoder == null) {
            return;
        }
        // The encoder is stored before the volatile write of ready, so any thread that reads ready
        // as true also sees this encoder.
        this.encoder = encoder;
        ready = true;
        PSLog.s(LOG_TAG, hashCode() + " handleStart success");
    }

    @Override
    public void onFrame(VideoFrame frame) {
    }

    public void encodeFrame(byte[] i420Buffer, int destStride, int destHeight, int offsetU, int offsetV, long sourceTsNs) {
        if (!ready) {
            return;
        }
        // Over-limit frames are dropped, not queued, using wall-clock milliseconds.
        if (!frameRateLimiter.tryAcquire(System.currentTimeMillis())) {
            if (frameDropLogger.log()) {
                PSLog.s(LOG_TAG, hashCode() + " VideoEncoder drop " + frameDropLogger.occurs() + " frames(fps limit)");
            }
            return;
        }
        try {
            // The encoder timestamp comes from the injected clock scaled by 1000, for example 1500
            // becomes 1500000.
            long ts = clock.now() * 1000L;

            if (drawLogger.log()) {
                if (drawLogger.occurs() == 1) {
                    PSLog.s(LOG_TAG, hashCode() + " encoder draw 1 frames, " + destStride + "x"
                            + destHeight + "@" + offsetU + " => " + width + "x" + height + ", ts " + ts);
                } else {
                    // -1 marks that no frame was drained since the previous log.
                    float avgInputYuvTimeMs = -1;
                    float avgConsumeTimeMs = -1;
                    if (encodedFrames > 0) {
                        avgInputYuvTimeMs = inputYuvTimeSum * 1.0f / encodedFrames;
                        avgConsumeTimeMs = consumeTimeSum * 1.0f / encodedFrames;
                    }
                    PSLog.s(LOG_TAG, hashCode() + " encoder draw " + drawLogger.occurs() + " frames, " + destStride + "x" + destHeight + "@" + offsetU + " => "
                            + width + "x" + height + ", input yuv time " + LogUtil.string(avgInputYuvTimeMs, 2) +
                            ", total consume time " + LogUtil.string(avgConsumeTimeMs, 2) + ", fps " +
                            drawLogger.averageInterval() + ", ts " + ts);
                }
                inputYuvTimeSum = consumeTimeSum = encodedFrames = 0;
            }

            frameStartTime = System.currentTimeMillis();
            // Locking here pairs with the synchronized handleStop, so the encoder cannot be
            // released during inputYuvFrame; ready is checked again because stop may have cleared
            // it after the first check.
            synchronized (this) {
                if (!ready) {
                    return;
                }
                encoder.inputYuvFrame(i420Buffer, destStride, destHeight, offsetU, offsetV, ts);
            }
            long currentTimeMillis = System.currentTimeMillis();
            inputYuvTimeSum += currentTimeMillis - frameStartTime;
            // Draining is only posted here; the output is pulled later on the handler thread.
            drainEncoder();
        } catch (Exception e) {
            // Input failures use the same error code, 1005, as a failed start.
            Transcoder.onError(e, 1005);
        }
    }

    @Override
    public void drainEncoder() {
        if (!ready) {
            return;
        }
        try {
            // A failed post is only logged, so the frame's output waits for a later drain.
            handler.sendMessage(handler.obtainMessage(MSG_ENCODE_FRAME));
        } catch (IllegalStateException e) {
            PSLog.e(LOG_TAG, hashCode() + " drainEncoder sendMessage fail: " + e.getMessage());
        }
    }

    /**
     * Runs on the handler thread; ready is checked again because stop may have run between the
     * post and this call.
     */
    private void handleDrain() {
        if (!ready) {
            return;
        }
        try {
            encoder.drain();
            long currentTimeMillis = System.currentTimeMillis();
            // Time measured from when the latest frame entered encodeFrame up to the end of this
            // drain.
            consumeTimeSum += currentTimeMillis - frameStartTime;
            encodedFrames++;
        } catch (Exception e) {
            Transcoder.onError(e, 1005);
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
            PSLog.e(LOG_TAG, hashCode() + " signalEos sendMessage fail: " + e.getMessage());
        }
    }

    private void handleSignalEos() {
        if (!ready) {
            return;
        }
        PSLog.s(LOG_TAG, hashCode() + " handleSignalEos");
        // A final drain runs only when the encoder accepts the end-of-stream signal.
        if (encoder.signalEndOfStream()) {
            encoder.drain();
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
            PSLog.e(LOG_TAG, hashCode() + " requestKeyFrame sendMessage fail: " + e.getMessage());
        }
    }

    private void handleRequestKeyFrame() {
        if (!ready) {
            return;
        }
        if (Transcoder.shouldLogKeyFrame()) {
            PSLog.s(LOG_TAG, hashCode() + " handleRequestKeyFrame");
        }
        // The request carries the current wall-clock time in microseconds, for example 1,000 ms
        // becomes 1,000,000.
        encoder.requestKeyFrame(true, TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis()));
    }

    @Override
    public void changeBitRate(int bitRate) {
        if (!ready) {
            return;
        }
        try {
            // The bitrate is boxed into msg.obj and unboxed again in EncoderHandler.
            handler.sendMessage(handler.obtainMessage(MSG_CHANGE_BITRATE, bitRate));
        } catch (IllegalStateException e) {
            PSLog.e(LOG_TAG, hashCode() + " changeBitRate sendMessage fail: " + e.getMessage());
        }
    }

    private void handleChangeBitRate(int bitRate) {
        if (!ready) {
            return;
        }
        PSLog.s(LOG_TAG, hashCode() + " handleChangeBitRate " + bitRate);
        encoder.changeBitRate(bitRate);

    }

    @Override
    public void setBitRateScale(float bitRateScale) {
        super.setBitRateScale(bitRateScale);
        // A local copy keeps the check and the call on the same encoder even if handleStop nulls
        // the field in between.
        VideoEncoder2 encoder = this.encoder;
        if (encoder != null) {
            // The scale is sent as an integer in thousandths, truncated, so 0.755 becomes 755.
            encoder.setBitRateScale((int) (bitRateScale * 1000));
        }
    }

    @Override
    public void stop() {
        PSLog.s(LOG_TAG, hashCode() + " stop, ready=" + ready);
        if (!ready) {
            return;
        }
        // ready is cleared before release is scheduled, so encodeFrame and any queued messages
        // bail out instead of touching a released encoder.
        ready = false;
        ThreadUtils.invokeAtFrontUninterruptibly(LOG_TAG + " stop", handler, 8000, () -> {
            handleStop();
        });

    }

    /**
     * Synchronized so it waits for an in-progress inputYuvFrame in encodeFrame before releasing.
     */
    private synchronized void handleStop() {
        PSLog.s(LOG_TAG, hashCode() + " handleStop, encoder " + encoder);
        if ( encoder != null) {
            encoder.release();
            encoder = null;
        }
        PSLog.s(LOG_TAG, hashCode() + " handleStop finish");
    }

    @Override
    public Surface getEncoderSurface() {
        // This consumer takes byte buffers, not a surface, so there is never an input surface.
        return null;
    }

    @Override
    public void release(int reason) {
        PSLog.s(LOG_TAG, hashCode() + " release, ready=" + ready);
        ready = false;
        ThreadUtils.invokeAtFrontUninterruptibly(LOG_TAG + " release", handler, 8000, () -> {
            handleStop();
        });
        thread.quit();
    }

    /**
     * Holds the consumer weakly, so queued messages do not keep it alive; messages that arrive
     * after it is collected are logged and dropped.
     */
    private static class EncoderHandler extends Handler {

        private WeakReference<MediaCodecConsumerV16> encoderRef;

        EncoderHandler(MediaCodecConsumerV16 encoder, Looper looper) {
            super(looper);
            encoderRef = new WeakReference<>(encoder);
        }

        @Override
        public void handleMessage(Message msg) {
            final int what = msg.what;
            final Object obj = msg.obj;
            final MediaCodecConsumerV16 encoder = encoderRef.get();
            if (encoder == null) {
                PSLog.s(LOG_TAG, "EncoderHandler.handleMessage: encoder is null");
                return;
            }

            switch (what) {
                case MSG_ENCODE_FRAME: {
                    encoder.handleDrain();
                    break;
                }
                case MSG_REQUEST_KEY_FRAME: {
                    encoder.handleRequestKeyFrame();
                    break;
                }
                case MSG_CHANGE_BITRATE: {
                    encoder.handleChangeBitRate((Integer) obj);
                    break;
                }
                case MSG_SIGNAL_EOS: {
                    encoder.handleSignalEos();
                    break;
                }
                default: {
                    PSLog.e(LOG_TAG, "Unhandled msg what=" + what);
                    break;
                }
            }
        }
    }
}
