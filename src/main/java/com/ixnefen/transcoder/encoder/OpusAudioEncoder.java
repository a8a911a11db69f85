/*
 * Encodes PCM audio from a MediaSource into Opus packets of 5 ms each and hands every packet to
 * the registered sinks. onFrame copies each incoming buffer into a pooled OpusEncBuffer and posts
 * it to an urgent-audio HandlerThread, whose handler calls encodeFrame and then recycles the
 * buffer. encodeFrame keeps partial PCM between calls in pcmBuffer and stamps packets from a
 * running baseTime that advances by 5000 each time. baseTime is reset when input timestamps jump
 * by 3 s or more. A failed init in startEncoder or a failed encode nulls the encoder, after which
 * frames are ignored; stopEncoder closes it and quits the thread.
 */
package com.ixnefen.transcoder.encoder;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.ixnefen.ps_native.PIiLiveBaseJNI;
import com.ixnefen.transcoder.PSJNILib;
import com.ixnefen.transcoder.PSLog;
import com.ixnefen.transcoder.PslStreamingCallback;
import com.ixnefen.transcoder.StreamOutput;
import com.ixnefen.transcoder.source.AudioSourceConfig;
import com.ixnefen.transcoder.source.MediaSource;
import com.ixnefen.transcoder.utils.ExceptionUtils;
import com.ixnefen.transcoder.utils.ThrottleLogger;
import com.score.rahasak.utils.OpusEncoder;
import com.score.rahasak.utils.OpusError;

import java.lang.ref.WeakReference;

/**
 * 将PCM数据编码为opus
 */
public class OpusAudioEncoder extends MediaEncoder implements MediaSource.Callback {

    private static final String TAG = "OpusEncoder";

    /**
     * Volatile because onFrame reads it on the source thread while the handler thread may null it
     * after an encode error.
     */
    private volatile OpusEncoder encoder;
    private final PslStreamingCallback.Cmd.AEConfig config;
    private final int trackId;
    private final Handler handler;

    /**
     * Holds one encoded packet; the same array goes to every sink and is overwritten by the next
     * packet.
     */
    private final byte[] outBuffer;
    private final byte[] pcmBuffer;
    /**
     * Bytes of PCM already held in pcmBuffer from earlier calls, always less than its length
     * between calls.
     */
    private int pcmFill;
    /**
     * Timestamp for the next packet; 0 means unset, and the next frame's timestamp is then taken.
     */
    private long baseTime;
    private boolean notifiedStart;

    private final ThrottleLogger encodeLogger = new ThrottleLogger(AudioSourceConfig.FRAME_MS * 2);
    private final ThrottleLogger resetLogger = new ThrottleLogger(100);
    private final ThrottleLogger dropLogger = new ThrottleLogger(300);
    private static final long RESET_THRESHOLD_US = 3 * 1000 * 1000;
    /**
     * Frames still to skip after a backwards timestamp jump.
     */
    private int dropCount;

    public OpusAudioEncoder(int sid, int index, PslStreamingCallback.Cmd.AEConfig config, int trackId) {
        super(sid, 2, index, config.getEid());
        this.trackId = trackId;
        this.config = config;
        encoder = new OpusEncoder();
        outBuffer = new byte[4 * 1024];
        // One 5 ms chunk at two bytes per sample: 48000 Hz stereo gives 48 * 5 * 2 * 2 = 960
        // bytes.
        pcmBuffer = new byte[(config.getSamplerate() / 1000) * 5 * config.getChannel() * 2]; // 5ms
        pcmFill = 0;
        final HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_URGENT_AUDIO);
        thread.start();
        handler = new OpusEncoderHandler(this, thread.getLooper());
    }

    @Override
    public void startEncoder(boolean debug) {
        encodeLogger.reset();
        // Only these state values initialize the encoder; any other state skips init without
        // logging.
        switch (state) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 20:
            case 21:
                try {
                    encoder.init(config.getSamplerate(), config.getChannel(), 2051);
                    encoder.setBitrate(config.getBitrate());
                    encoder.setComplexity(10);
                    PSLog.s(TAG, "start success");
                } catch (OpusError opusError) {
                    // With the encoder nulled, onFrame and encodeFrame drop every later frame.
                    encoder = null;
                    PSLog.s(TAG, "start fail: " + ExceptionUtils.getStackTrace(opusError));
                }
                break;
        }
    }

    @Override
    public synchronized void stopEncoder() {
        super.stopEncoder();
        if (encoder != null) {
            encoder.close();
        }
        encoder = null;
        handler.removeCallbacksAndMessages(null);
        handler.getLooper().quit();
    }

    @Override
    public void onFrame(byte[] data, int length, long timestamp, long sourceTime, boolean endOfStream) {
        // Frames are ignored when the encoder is gone or when length claims more bytes than the
        // array has.
        if (encoder == null || data == null || data.length < length) {
            return;
        }

        // Only the first accepted frame adds an event-tracking record with the current time for
        // each sink's task.
        if (!notifiedStart) {
            notifiedStart = true;
            synchronized (sinks) {
                for (StreamOutput.StreamSink sink : sinks) {
                    PSJNILib.InsertEventTrackingData2(sink.getTaskId(), 13, System.currentTimeMillis());
                }
            }
        }

        try {
            // The data is copied so the caller may reuse its array as soon as onFrame returns.
            OpusEncBuffer opusBuffer = OpusEncBuffer.obtain();
            opusBuffer.fill(data, 0, length, timestamp, sourceTime, endOfStream);
            handler.sendMessage(handler.obtainMessage(OpusEncoderHandler.MSG_ENCODE_FRAME, opusBuffer));
        } catch (IllegalStateException e) {
            PSLog.e(TAG, hashCode() + " onFrame sendMessage fail: " + e.getMessage());
        }
    }

    @Override
    public void onFormatChanged(int mime, int profile, int level) {

    }

    @Override
    public void onEndOfStream() {

    }

    /**
     * Runs on the handler thread; packet times come from baseTime, and input timestamps are used
     * only to spot jumps.
     */
    synchronized void encodeFrame(byte[] data, int length, long timestamp, long sourceTime, boolean endOfStream) {
        // Frames queued before an encode error or stopEncoder cleared the encoder are dropped.
        if (encoder == null) {
            return;
        }
        if (dropCount > 0) {
            dropCount--;
            if (dropLogger.log()) {
                PSLog.s(TAG, "encodeFrame reset basetime drop " + dropLogger.occurs() + " times");
            }
            return;
        }

        // Packets advance baseTime at the audio rate, so a steady stream stays close; a jump
        // forward from 10,000,000 to 14,000,000 differs by 4,000,000 and simply restarts baseTime
        // at 14,000,000.
        if (baseTime == 0 || Math.abs(baseTime - timestamp) >= RESET_THRESHOLD_US) {
            if (baseTime != 0 && resetLogger.log()) {
                PSLog.s(TAG, "encodeFrame reset basetime " + resetLogger.occurs() + " times, this time old " + baseTime + ", new " + timestamp);
            }
            // A timestamp that far behind drops three frames in all; baseTime then restarts on the
            // frame after them.
            if (baseTime > timestamp) {
                dropCount = 2;
                baseTime = 0;
                if (dropLogger.log()) {
                    PSLog.s(TAG, "encodeFrame reset basetime drop " + dropLogger.occurs() + " times");
                }
                return;
            }
            baseTime = timestamp;
        }

        try {
            // encode whole 5ms chunks, leftover pcm is kept for the next call
            int numPcmSamplesPerEncode = config.getSamplerate() / 200; // 5ms
            int offset = 0;
            long outputTime = baseTime;

            // Example with a 960-byte buffer, pcmFill 400 and length 1500: the first pass copies
            // 560 bytes and encodes one packet, then 0 + 1500 - 560 = 940 is below 960, so the
            // loop stops and 940 bytes are kept.
            while (pcmFill + length - offset >= pcmBuffer.length) {
                System.arraycopy(data, offset, pcmBuffer, pcmFill, pcmBuffer.length - pcmFill);
                offset += pcmBuffer.length - pcmFill;
                pcmFill = 0;

                int outLen = encoder.encode(pcmBuffer, numPcmSamplesPerEncode, outBuffer);
                if (encodeLogger.log()) {
                    PSLog.s(TAG, hashCode() + " AudioEncoder encode "
                            + encodeLogger.occurs() + " frames, trackId " + trackId + ", ts " + outputTime
                            + ", current time " + System.currentTimeMillis());
                }
                synchronized (sinks) {
                    for (int i = 0, size = sinks.size(); i < size; i++) {
                        sinks.get(i).onEncodedAudio(trackId, outBuffer, outLen, outputTime, PIiLiveBaseJNI.getPzvt(), sourceTime);
                    }
                }
                outputTime += 5000L; // 5 ms in µs
            }
            // baseTime now points at the next unsent packet, so the following call continues the
            // sequence.
            baseTime = outputTime;
            if (offset < length) { // keep the remaining pcm for the next call
                System.arraycopy(data, offset, pcmBuffer, 0, length - offset);
                pcmFill = length - offset;
            }
        } catch (OpusError opusError) {
            // An encode error disables the encoder; frames still queued are dropped by the null
            // check.
            encoder = null;
            PSLog.s(TAG, "encode fail: " + ExceptionUtils.getStackTrace(opusError));
        }
    }

    /**
     * Holds the encoder weakly so queued frames do not keep it alive; after encodeFrame returns,
     * each buffer goes back to the pool, and objects of other types are ignored.
     */
    private static class OpusEncoderHandler extends Handler {

        static final int MSG_ENCODE_FRAME = 1;

        private WeakReference<OpusAudioEncoder> encoderRef;

        OpusEncoderHandler(OpusAudioEncoder encoder, Looper looper) {
            super(looper);
            encoderRef = new WeakReference<>(encoder);
        }

        @Override
        public void handleMessage(Message msg) {
            final int what = msg.what;
            final Object obj = msg.obj;
            final OpusAudioEncoder encoder = encoderRef.get();
            if (encoder == null) {
                PSLog.s(TAG, "EncoderHandler.handleMessage: encoder is null");
                return;
            }

            switch (what) {
                case MSG_ENCODE_FRAME: {
                    if (obj instanceof OpusEncBuffer) {
                        OpusEncBuffer opusBuffer = (OpusEncBuffer) obj;
                        encoder.encodeFrame(opusBuffer.getData(), opusBuffer.getLength(), opusBuffer.getTimestamp(),
                                opusBuffer.getSourceTime(), opusBuffer.isEndOfStream());
                        opusBuffer.recycle();
                    }
                    break;
                }
                default: {
                    PSLog.e(TAG, "Unhandled msg what=" + what);
                    break;
                }
            }
        }
    }
}
