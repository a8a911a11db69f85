/*
 * Takes PCM pushed in through feedAudio, cuts it into 10 ms frames, can run each frame through the
 * native audio processing module, and hands it to the base class's sendAudio. Partial frames carry
 * over between calls in frameBuffer. Frames completed within one call get that call's stamp, then
 * the stamp plus 10_000, and so on. Platform noise suppression and echo cancellation effects are
 * created or released from setAudioParams and setAudioMute, and released in destroy. In builds
 * with TEST_DUMP_PCM, start opens files that receive the input bytes and the processed frames.
 */
package com.ixnefen.transcoder.source;

import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;

import com.ixnefen.libaec.LibAecNative;
import com.ixnefen.transcoder.BuildConfig;
import com.ixnefen.transcoder.PSLog;
import com.ixnefen.transcoder.TranscoderConfigV2;
import com.ixnefen.transcoder.utils.ExceptionUtils;
import com.ixnefen.transcoder.utils.ThrottleLogger;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class IdleAudioSource extends AudioSourceBase {
    private static final String TAG = "IdleAudioSource";

    private int audioSampleRate;
    private NoiseSuppressor noiseSuppressor;
    private AcousticEchoCanceler echoCanceler;

    // local debug
    private FileOutputStream rawDumpStream;
    private FileOutputStream processedDumpStream;
    private final ThrottleLogger feedLogger = new ThrottleLogger(SourceConstants.LOG_THROTTLE_INTERVAL);
    private final ThrottleLogger apmLogger = new ThrottleLogger(SourceConstants.LOG_THROTTLE_INTERVAL);
    /**
     * Bytes of a partial frame held in frameBuffer from earlier calls; between calls this is
     * always less than frameBuffer.length.
     */
    private int bufferedBytes = 0;
    private byte[] frameBuffer;

    public IdleAudioSource(int clientId, int sourceId, int dataSourceId, TranscoderConfigV2.SourceFormat format) {
        super(clientId, sourceId, dataSourceId, format);
        // One 10 ms frame of 2-byte samples: 48000 Hz stereo gives 48000 / 100 * 2 * 2 = 1920
        // bytes. The buffer is sized once here from the base class's rate and channel count.
        frameBuffer = new byte[mSampleRate / 100 * mChannelNum * 2];
    }

    @Override
    public int start() {
        // Resetting the throttled loggers makes their frame counts start again at each start.
        feedLogger.reset();
        apmLogger.reset();
        if (BuildConfig.TEST_DUMP_PCM) {
            try {
                long now = System.currentTimeMillis();
                PSLog.s(TAG, "dump capture at " + now);
                rawDumpStream = new FileOutputStream("/sdcard/powerinfo/cap_in_" + now + ".pcm");
                processedDumpStream = new FileOutputStream("/sdcard/powerinfo/cap_send_" + now + ".pcm");
            } catch (FileNotFoundException e) {
                PSLog.e(TAG, "create dump error: " + ExceptionUtils.getStackTrace(e));
            }
        }
        return super.start();
    }

    @Override
    public void destroy() {
        super.destroy();
        if (rawDumpStream != null) {
            try {
                rawDumpStream.close();
            } catch (IOException e) {
                PSLog.e(TAG, "close org dump error: " + ExceptionUtils.getStackTrace(e));
            }
        }
        if (processedDumpStream != null) {
            try {
                processedDumpStream.close();
            } catch (IOException e) {
                PSLog.e(TAG, "close org dump error: " + ExceptionUtils.getStackTrace(e));
            }
        }

        releaseAudioEffects();
    }

    @Override
    public void setAudioMute(boolean enabled) {
        super.setAudioMute(enabled);

        if (enabled) {
            enableAudioEffects(audioSampleRate);
        } else {
            releaseAudioEffects();
        }
    }

    @Override
    public void setAudioParams(int sampleRate, int channel, int bitSize) {
        super.setAudioParams(sampleRate, channel, bitSize);
        audioSampleRate = sampleRate;

        // Effects are created here only when AEC is already enabled; setAudioMute can also create
        // or release them.
        if (mAecEnabled) {
            enableAudioEffects(audioSampleRate);
        }
    }

    @Override
    public void feedAudio(byte[] data, int size, long stamp, long extraDelay, boolean isMute) {
        // Input is ignored when there is no buffer or when size exceeds the array it describes.
        if (frameBuffer == null || data == null || data.length < size) {
            return;
        }

        if (rawDumpStream != null) {
            try {
                rawDumpStream.write(data, 0, size);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (feedLogger.log()) {
            PSLog.s(TAG, hashCode() + " track " + mTrackId + " feed " + feedLogger.occurs() + " frames, size " + size
                    + ", mute " + isMute + ", stamp " + stamp + ", extraTs " + extraDelay);
        }

        // split the input into 10 ms frames, keeping the remainder buffered
        int processed = 0;
        // With 1920-byte frames, 1000 bytes buffered and a size of 3000: 920 bytes complete the
        // first frame, the next 1920 fill a second, and the last 160 stay buffered.
        while (bufferedBytes + size - processed >= frameBuffer.length) {
            System.arraycopy(data, processed, frameBuffer, bufferedBytes, frameBuffer.length - bufferedBytes);
            processed += frameBuffer.length - bufferedBytes;

            // bufferedBytes is cleared before sending because the buffer is full and will be
            // refilled from offset 0.
            bufferedBytes = 0;
            processAudioFrame(frameBuffer, frameBuffer.length, stamp, extraDelay, isMute);
            stamp += 10_000; // advance by one 10 ms frame
        }
        if (processed < size) {
            System.arraycopy(data, processed, frameBuffer, bufferedBytes, size - processed);
            bufferedBytes += size - processed;
        }
    }

    private void processAudioFrame(byte[] frame, int length, long stamp, long extraDelay, boolean isMute) {
        // Native processing is skipped for muted frames, when AEC is off, or when the rate or
        // channel count is 0, which would otherwise divide by zero below.
        if (!isMute && mAecEnabled && mSampleRate != 0 && mChannelNum != 0) {
            int playerDelay = LibAecNative.GetPlayerDelay() + 10;
            // A 1920-byte stereo frame gives 1920 / 2 / 2 = 480 samples per channel; the player
            // delay passed along is the native value plus 10.
            int audioSamplePerChannel = length / mChannelNum / 2;
            LibAecNative.APMProcessStream(mSampleRate, audioSamplePerChannel, mChannelNum, frame, length, playerDelay);
            if (apmLogger.log()) {
                PSLog.s(TAG, hashCode() + " APM process " + apmLogger.occurs() + " frames, " +
                        mSampleRate + " " + audioSamplePerChannel + " " + mChannelNum + " " + length + " " + playerDelay);
            }
        }

        if (processedDumpStream != null) {
            try {
                processedDumpStream.write(frame, 0, length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The processed dump and sendAudio receive the same array that APMProcessStream was given.
        super.sendAudio(frame, length, stamp, extraDelay, isMute, false);
    }

    private void releaseAudioEffects() {
        if (noiseSuppressor != null) {
            noiseSuppressor.setEnabled(false);
            noiseSuppressor.release();
        }
        if (echoCanceler != null) {
            echoCanceler.setEnabled(false);
            echoCanceler.release();
        }

        // Nulling both lets the next enableAudioEffects create fresh effects.
        noiseSuppressor = null;
        echoCanceler = null;
    }

    private void enableAudioEffects(int sessionId) {
        PSLog.s(TAG, hashCode() + " NoiseSuppressor: " + NoiseSuppressor.isAvailable());
        if (NoiseSuppressor.isAvailable()) {
            noiseSuppressor = NoiseSuppressor.create(sessionId);
            PSLog.s(TAG, hashCode() + " noiseSuppressor: " + noiseSuppressor);
        }

        if (noiseSuppressor != null) {
            noiseSuppressor.setEnabled(true);
        }

        PSLog.s(TAG, hashCode() + " AcousticEchoCanceler: " + AcousticEchoCanceler.isAvailable());
        if (echoCanceler == null && AcousticEchoCanceler.isAvailable()) {
            echoCanceler = AcousticEchoCanceler.create(sessionId);
            PSLog.s(TAG, hashCode() + " acousticEchoCanceler: " + echoCanceler);
        }

        if (echoCanceler != null) {
            echoCanceler.setEnabled(true);
        }
    }
}
